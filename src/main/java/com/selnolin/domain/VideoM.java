/*
 * Wraps ret and a VideoData that carries code, msg and a list of VideoInfo entries, all read
 * through getters only.
 */
package com.selnolin.domain;

import java.util.List;

public class VideoM {
    private String ret;
    private VideoData data;

    public String getRet() {
        return ret;
    }

    public VideoData getData() {
        return data;
    }

    public class VideoData {
        private String code;
        private String msg;
        private List<VideoInfo> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<VideoInfo> getInfo() {
            return info;
        }
    }

    /**
     * Declared directly in VideoM, not in VideoData, so each VideoInfo's enclosing instance is a
     * VideoM even though VideoData lists it.
     */
    public class VideoInfo {
        private String id;
        private String aid;
        private String title;
        private String teacher;
        /**
         * price, level and buy are unparsed Strings; callers comparing or totalling them must
         * convert first, since as text "10" sorts before "9".
         */
        private String price;
        private String level;
        private String v_logo;
        private String buy;

        public String getId() {
            return id;
        }

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getPrice() {
            return price;
        }

        public String getLevel() {
            return level;
        }

        public String getV_logo() {
            return v_logo;
        }

        public String getBuy() {
            return buy;
        }
    }
}
