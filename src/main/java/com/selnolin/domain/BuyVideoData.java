/*
 * Holds a code, a msg and a list of BuyVideoInfo entries. Each entry describes one video by vid,
 * title, teacher, level, price, a study flag and a logo, all as strings read through getters.
 */
package com.selnolin.domain;

import java.util.List;

public class BuyVideoData {
    private String code;
    private String msg;
    private List<BuyVideoInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BuyVideoInfo> getInfo() {
        return info;
    }

    public class BuyVideoInfo {
        /**
         * The entry is keyed by vid alone; it has no separate id field, unlike LookVideoInfo.
         */
        private String vid;
        private String title;
        private String teacher;
        private String level;
        private String price;
        /**
         * isstudy is a string, so a caller compares its text instead of testing a boolean.
         */
        private String isstudy;
        private String v_logo;

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getLevel() {
            return level;
        }

        public String getPrice() {
            return price;
        }

        public String getIsstudy() {
            return isstudy;
        }

        public String getV_logo() {
            return v_logo;
        }
    }
}
