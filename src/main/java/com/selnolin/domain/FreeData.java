/*
 * Holds a code, a msg and a list of DataInfo entries with id, title, remark, time, view and logo
 * strings and an int state.
 */
package com.selnolin.domain;

import java.util.List;

public class FreeData {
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
        private String title;
        private String remark;
        private String time;
        /**
         * view is kept as text, so a caller parses it before treating it as a count.
         */
        private String view;
        /**
         * state is an int; when absent it reads as 0, not null.
         */
        private int state;
        private String logo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getView() {
            return view;
        }

        public int getState() {
            return state;
        }

        public String getLogo() {
            return logo;
        }
    }
}
