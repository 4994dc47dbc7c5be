/*
 * Response of code, message and a list of TypeData entries with id, t_name and t_logo strings. Its
 * TypeData is a different class from QuestionType.TypeData, so imports must name the right outer
 * class.
 */
package com.selnolin.domain;

import java.util.List;

public class TestTypeM {
    private String code;
    private String msg;
    private List<TypeData> info;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<TypeData> getInfo() {
        return info;
    }

    public class TypeData {
        private String id;
        private String t_name;
        private String t_logo;

        public String getId() {
            return id;
        }

        public String getT_name() {
            return t_name;
        }

        public String getT_logo() {
            return t_logo;
        }
    }
}
