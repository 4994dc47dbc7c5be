/*
 * Holds a code, a msg and one ClassDetailInfo giving an id, an m_title, a teacher, a price and a
 * content string.
 */
package com.selnolin.domain;

public class ClassDetailM {
    private String code;
    private String msg;
    private ClassDetailInfo info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ClassDetailInfo getInfo() {
        return info;
    }

    /**
     * info is a single object, so a missing info leaves getInfo returning null rather than an
     * empty list.
     */
    public class ClassDetailInfo {
        private String id;
        private String m_title;
        private String teacher;
        private String price;
        private String content;

        public String getId() {
            return id;
        }

        public String getM_title() {
            return m_title;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }
    }
}
