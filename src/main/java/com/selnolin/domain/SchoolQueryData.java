/*
 * Response of code, message and a list of SchoolQueryInfo entries, each with id, name, logo,
 * address and tel strings. No setters exist, so contents stay fixed once filled from outside, and
 * a missing list reads as null rather than empty.
 */
package com.selnolin.domain;

import java.util.List;

public class SchoolQueryData {
    private String code;
    private String msg;
    private List<SchoolQueryInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SchoolQueryInfo> getInfo() {
        return info;
    }

    public class SchoolQueryInfo {
        private String id;
        private String name;
        private String logo;
        private String address;
        private String tel;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getAddress() {
            return address;
        }

        public String getTel() {
            return tel;
        }
    }
}
