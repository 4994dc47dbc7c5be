/*
 * Response of code, message and a list of Subject entries, each only an id and a name string,
 * exposed through getters with no setters.
 */
package com.selnolin.domain;

import java.util.List;

public class SubjectData {
    private String code;
    private String msg;
    private List<Subject> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Subject> getInfo() {
        return info;
    }

    public class Subject {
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
