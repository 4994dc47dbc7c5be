/*
 * Holds a response of a code, a msg and a list of AnswerInfo entries, each carrying a single
 * items_ids string; the class offers getters only.
 */
package com.selnolin.domain;

import java.util.List;

public class AnswerData {
    private String code;
    private String msg;
    private List<AnswerInfo> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<AnswerInfo> getInfo() {
        return info;
    }

    public class AnswerInfo {
        private String items_ids;

        public String getItems_ids() {
            return items_ids;
        }
    }
}
