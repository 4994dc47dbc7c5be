/*
 * Carries a reply of code, msg and a list of record entries. The entries' string fields are
 * read-only. The three int fields isFirst, yuan and check are the only ones with setters, so they
 * are the only ones code can change after the object is filled, and they read 0 until then.
 */
package com.selnolin.domain;

import java.util.List;

public class VideoRecordListM {
    private String code;
    private String msg;
    private List<RecordData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RecordData> getInfo() {
        return info;
    }

    /**
     * Non-static inner class: creating one directly needs a VideoRecordListM instance to belong
     * to.
     */
    public class RecordData {
        private String id;
        private String vid;
        private String title;
        private String price;
        private String buy;
        private String isfinish;
        private String watch_time;
        private String update_time;
        /**
         * Reads 0 until set; the getter and setter are its only access.
         */
        private int isFirst;
        private int yuan;
        private int check;

        public String getId() {
            return id;
        }

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getBuy() {
            return buy;
        }

        public String getIsfinish() {
            return isfinish;
        }

        public String getWatch_time() {
            return watch_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public void setIsFirst(int isFirst) {
            this.isFirst = isFirst;
        }

        public int getYuan() {
            return yuan;
        }

        public void setYuan(int yuan) {
            this.yuan = yuan;
        }

        public int getCheck() {
            return check;
        }

        public void setCheck(int check) {
            this.check = check;
        }
    }
}
