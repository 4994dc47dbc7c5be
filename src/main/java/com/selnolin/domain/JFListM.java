/*
 * Holds a list nested under data, so a caller reads getData().getInfo(); code and msg also sit
 * inside data. Each JFListInfo gives an id, name, integral, picture and sales, all as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class JFListM {
    private JFListData data;

    public JFListData getData() {
        return data;
    }

    /**
     * This is a non-static inner class, so its instances belong to an enclosing JFListM; when data
     * was never filled, getData returns null.
     */
    public class JFListData {
        private String code;
        private String msg;
        private List<JFListInfo> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<JFListInfo> getInfo() {
            return info;
        }

        public class JFListInfo {
            private String id;
            private String name;
            /**
             * integral and sales are strings, so a caller parses them before comparing or adding
             * them.
             */
            private String integral;
            private String picture;
            private String sales;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIntegral() {
                return integral;
            }

            public String getPicture() {
                return picture;
            }

            public String getSales() {
                return sales;
            }
        }
    }
}
