/*
 * Holds a list of QStyleData questions under a string code and message, and each question holds a
 * list of QData options. Every field is private and reached through getters and setters that store
 * and return values unchanged. Each option keeps item, explains and iscorrect as given, alongside
 * two int fields, check and isdaan, that start at 0 and change only through their setters.
 */
package com.selnolin.domain;

import java.util.List;

public class ZhangJieTiDada {

    private String code;
    private String msg;
    private List<QStyleData> info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<QStyleData> getInfo() {
        return info;
    }

    public void setInfo(List<QStyleData> info) {
        this.info = info;
    }

    /**
     * One question, holding testquestion, score, explanation, q_name and rightanswer as strings,
     * plus its options in items.
     */
    public class QStyleData {
        private String id;
        private String testquestion;
        private String score;
        private String explanation;
        private String q_name;
        private String rightanswer;

        public String getRightanswer() {
            return rightanswer;
        }

        public void setRightanswer(String rightanswer) {
            this.rightanswer = rightanswer;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTestquestion() {
            return testquestion;
        }

        public void setTestquestion(String testquestion) {
            this.testquestion = testquestion;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getQ_name() {
            return q_name;
        }

        public void setQ_name(String q_name) {
            this.q_name = q_name;
        }


        /**
         * Declared after the accessors but still an ordinary field; it stays null until setItems
         * is called, so code that iterates the options should expect null.
         */
        private List<QData> items;

        public List<QData> getItems() {
            return items;
        }

        public void setItems(List<QData> items) {
            this.items = items;
        }

        /**
         * A non-static inner class nested two levels deep, so each option needs an enclosing
         * QStyleData, which in turn needs a ZhangJieTiDada.
         */
        public class QData {
            private String id;
            private String qid;
            private String item;
            private String explains;
            /**
             * iscorrect is stored separately from the question's rightanswer, and nothing in this
             * class links the two.
             */
            private String iscorrect;
            // 添加本地字段
            private int check;
            private int isdaan;   // 答案显红色

            public int getIsdaan() {
                return isdaan;
            }

            public void setIsdaan(int isdaan) {
                this.isdaan = isdaan;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getQid() {
                return qid;
            }

            public void setQid(String qid) {
                this.qid = qid;
            }

            public String getItem() {
                return item;
            }

            public void setItem(String item) {
                this.item = item;
            }

            public String getExplains() {
                return explains;
            }

            public void setExplains(String explains) {
                this.explains = explains;
            }

            public String getIscorrect() {
                return iscorrect;
            }

            public void setIscorrect(String iscorrect) {
                this.iscorrect = iscorrect;
            }

            /**
             * check has no initializer, so a new option reads 0 here until setCheck changes it.
             */
            public int getCheck() {
                return check;
            }

            public void setCheck(int check) {
                this.check = check;
            }
        }
    }
}
