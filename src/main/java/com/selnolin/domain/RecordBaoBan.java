/*
 * Holds a response whose list of BaoBan records each carry cdkcode, time, status and a nested list
 * of BanInfo entries with classname, teacher and price.
 */
package com.selnolin.domain;

import java.util.List;

public class RecordBaoBan {
    private String code;
    private String msg;
    private List<BaoBan> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BaoBan> getInfo() {
        return info;
    }

    public class BaoBan {
        private String cdkcode;
        private String time;
        private String status;
        /**
         * Second-level list, reached as getInfo().get(i).getClasses(); check each step for null,
         * since neither list is initialised here.
         */
        private List<BanInfo> classes;

        public String getCdkcode() {
            return cdkcode;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public List<BanInfo> getClasses() {
            return classes;
        }

        /**
         * Nested inside BaoBan, so each BanInfo is bound to one BaoBan instance.
         */
        public class BanInfo {
            private String classname;
            private String teacher;
            private String price;

            public String getClassname() {
                return classname;
            }

            public String getTeacher() {
                return teacher;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
