/*
 * Reply of code, msg and a list of year entries. Each entry has a year string and an isYear int;
 * isYear is the one field with a setter, and it reads 0 until set.
 */
package com.selnolin.domain;

import java.util.List;

public class YearSelData {
    private String code;
    private String msg;
    private List<Year> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Year> getInfo() {
        return info;
    }

    public class Year {
        private String year;
        private int isYear;

        public String getYear() {
            return year;
        }

        public int getIsYear() {
            return isYear;
        }

        public void setIsYear(int isYear) {
            this.isYear = isYear;
        }
    }
}
