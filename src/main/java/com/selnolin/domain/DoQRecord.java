/*
 * Holds a code, a msg and a list of DoData records. Each record has string fields for id, title,
 * test_time, two scores, finish, itemid and sectionid, plus an int zid.
 */
package com.selnolin.domain;

import java.util.List;

public class DoQRecord {
    private String code;
    private String msg;
    private List<DoData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DoData> getInfo() {
        return info;
    }

    public class DoData {
        private String id;
        private String title;
        private String test_time;
        /**
         * zg_score and kg_score stay separate strings; no total is computed here, so a caller
         * wanting one parses and adds them.
         */
        private String zg_score;
        private String kg_score;
        /**
         * finish is text as well, so its states are compared as strings.
         */
        private String finish;
        private String itemid;
        private String sectionid;
        /**
         * zid is the only int in the record: when never filled it reads as 0, while any missing
         * string field reads as null.
         */
        private int zid;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTest_time() {
            return test_time;
        }

        public String getZg_score() {
            return zg_score;
        }

        public String getKg_score() {
            return kg_score;
        }

        public String getFinish() {
            return finish;
        }

        public String getItemid() {
            return itemid;
        }

        public String getSectionid() {
            return sectionid;
        }

        public int getZid() {
            return zid;
        }
    }
}
