/*
 * Response of code, message and a list of TypeData entries holding id and q_name strings.
 */
package com.selnolin.domain;

import java.util.List;

public class QuestionType {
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
        private String q_name;
        /**
         * The only mutable field; as an int it reads 0, not null, until setCheck assigns it. This
         * TypeData is a different class from TestTypeM.TypeData despite the shared name.
         */
        private int check;

        public String getId() {
            return id;
        }

        public String getQ_name() {
            return q_name;
        }

        public int getCheck() {
            return check;
        }

        public void setCheck(int check) {
            this.check = check;
        }
    }
}
