/*
 * Holds a code, a msg and a list of ErrorDataInfo questions. Each question has an id, q_name,
 * question text, explanation, right answer and items_ids as strings, plus a list of ErrorItem
 * options. Only the option's check field can be changed after filling; every other field is
 * read-only through getters.
 */
package com.selnolin.domain;

import java.util.List;

public class ErrorData {
    private String code;
    private String msg;
    private List<ErrorDataInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ErrorDataInfo> getInfo() {
        return info;
    }

    public class ErrorDataInfo {
        private String id;
        private String q_name;
        private String testquestion;
        private String explanation;
        /**
         * rightanswer and items_ids are separate strings; nothing here compares them, so any
         * matching is done by the caller.
         */
        private String rightanswer;
        private String items_ids;
        /**
         * getItems returns this list itself, so changes made through it, such as setCheck on an
         * option, stay in this object.
         */
        private List<ErrorItem> items;

        public String getId() {
            return id;
        }

        public String getQ_name() {
            return q_name;
        }

        public String getTestquestion() {
            return testquestion;
        }

        public String getExplanation() {
            return explanation;
        }

        public String getRightanswer() {
            return rightanswer;
        }

        public String getItems_ids() {
            return items_ids;
        }

        public List<ErrorItem> getItems() {
            return items;
        }

        public class ErrorItem {
            private String id;
            private String item;
            private String explains;
            /**
             * check is the one field with a setter, so it can be flipped after filling; it starts
             * at 0 when not supplied.
             */
            private int check;

            public String getId() {
                return id;
            }

            public String getItem() {
                return item;
            }

            public String getExplains() {
                return explains;
            }

            public int getCheck() {
                return check;
            }

            public void setCheck(int check) {
                this.check = check;
            }
        }
    }
}
