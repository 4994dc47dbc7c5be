/*
 * Holds a code, a msg and a list of LookVideoInfo entries describing videos by id, vid, title,
 * teacher, level, price, logo and a buy flag, all as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class LookVideoData {
    private String code;
    private String msg;
    private List<LookVideoInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<LookVideoInfo> getInfo() {
        return info;
    }

    public class LookVideoInfo {
        /**
         * Each entry carries both an id and a vid, and the two are distinct fields that are not
         * derived from each other here.
         */
        private String id;
        private String vid;
        private String title;
        private String teacher;
        private String level;
        private String price;
        private String v_logo;
        /**
         * buy is a string, so whether a video was bought is judged by comparing its text.
         */
        private String buy;

        public String getId() {
            return id;
        }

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

        public String getV_logo() {
            return v_logo;
        }

        public String getBuy() {
            return buy;
        }
    }
}
