/*
 * Holds a code, a msg and a list of BiaoQianData entries, each an id and a name as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class BiaoQianM {
    private String code;
    private String msg;
    private List<BiaoQianData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BiaoQianData> getInfo() {
        return info;
    }

    /**
     * Neither this class nor its outer class assigns a field, so unset values read as null.
     */
    public class BiaoQianData {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
