/*
 * Reply holding code, msg and a list of entries with id, paper_title, paper_type, number and
 * finish, all kept as strings with getters only. Unset fields read as null, and number and finish
 * stay text, so any comparison or arithmetic needs parsing by the caller.
 */
package com.selnolin.domain;

import java.util.List;

public class YearData {
    private String code;
    private String msg;
    private List<DataInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataInfo> getInfo() {
        return info;
    }

    public class DataInfo {
        private String id;
        private String paper_title;
        private String paper_type;
        private String number;
        private String finish;

        public String getId() {
            return id;
        }

        public String getPaper_title() {
            return paper_title;
        }

        public String getPaper_type() {
            return paper_type;
        }

        public String getNumber() {
            return number;
        }

        public String getFinish() {
            return finish;
        }
    }
}
