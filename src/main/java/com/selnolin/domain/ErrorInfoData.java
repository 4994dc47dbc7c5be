/*
 * Holds a code, a message and a list of ErrorInfo rows, all private and reached through getters
 * and setters, with no outer msg and ret wrapper around them.
 */
package com.selnolin.domain;

import java.util.List;

public class ErrorInfoData {

    /**
     * Kept as a String, unlike the int code in the public-field beans, so comparisons need string
     * equality such as equals rather than ==.
     */
    private String code;
    private String msg;
    private List<ErrorInfo> info;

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

    public List<ErrorInfo> getInfo() {
        return info;
    }

    public void setInfo(List<ErrorInfo> info) {
        this.info = info;
    }

    /**
     * Each row holds type, wrongnum and rate as strings, so any numeric use needs parsing by the
     * caller.
     */
    public class ErrorInfo {
        private String type;
        private String wrongnum;
        private String rate;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWrongnum() {
            return wrongnum;
        }

        public void setWrongnum(String wrongnum) {
            this.wrongnum = wrongnum;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
