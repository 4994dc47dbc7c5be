/*
 * Models a response whose list of ZhangData entries each hold id, title, finish, integral, two int
 * fields and a list of Section entries. The ints exchange and check, and check on Section, default
 * to 0 rather than null. Only the two check fields have setters, so they are the values code can
 * change after loading.
 */
package com.selnolin.domain;

import java.util.List;

public class SegmentPracticeData {
    private String code;
    private String msg;
    private List<ZhangData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ZhangData> getInfo() {
        return info;
    }

    public class ZhangData {
        private String id;
        private String title;
        private String finish;
        private String integral;
        private int exchange;
        private int check;
        private List<Section> section;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFinish() {
            return finish;
        }

        public String getIntegral() {
            return integral;
        }

        public int getExchange() {
            return exchange;
        }

        public int getCheck() {
            return check;
        }

        public void setCheck(int check) {
            this.check = check;
        }

        public List<Section> getSection() {
            return section;
        }

        /**
         * Nested inside ZhangData, so each Section is bound to its ZhangData; its check is
         * separate from the parent's, and setting one does not change the other.
         */
        public class Section {
            private String id;
            private String title;
            private String finish;
            private int check;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getFinish() {
                return finish;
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
