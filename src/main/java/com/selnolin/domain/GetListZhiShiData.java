/*
 * Holds a code, a msg and a list of ZhiShiInfo entries with id, title, summarize and isstudy
 * strings and an int check.
 */
package com.selnolin.domain;

import java.util.List;

public class GetListZhiShiData {
    private String code;
    private String msg;
    private List<ZhiShiInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ZhiShiInfo> getInfo() {
        return info;
    }

    public class ZhiShiInfo {
        private String id;
        private String title;
        private String summarize;
        /**
         * isstudy is a string, so it is compared as text.
         */
        private String isstudy;
        /**
         * check alone has a setter, so it can be changed after filling; it starts at 0, and
         * getInfo returns the list itself, so the change stays in this object.
         */
        private int check;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummarize() {
            return summarize;
        }

        public String getIsstudy() {
            return isstudy;
        }

        public int getCheck() {
            return check;
        }

        public void setCheck(int check) {
            this.check = check;
        }
    }
}
