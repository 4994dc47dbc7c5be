/*
 * Holds a code, a msg and a list of GradeInfo entries, each with an id, a name, a logo and an int
 * isSelect.
 */
package com.selnolin.domain;

import java.util.List;

public class GradeData {
    private String code;
    private String msg;
    private List<GradeInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<GradeInfo> getInfo() {
        return info;
    }

    public class GradeInfo {
        private String id;
        private String name;
        private String logo;
        /**
         * isSelect is the only field with a setter, so it can be changed after filling; it reads 0
         * until set, and getInfo returns the list itself, so changes stay in this object.
         */
        private int isSelect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public int getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(int isSelect) {
            this.isSelect = isSelect;
        }
    }
}
