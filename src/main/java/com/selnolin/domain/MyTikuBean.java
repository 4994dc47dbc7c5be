/*
 * Wraps three levels: MyTikuBean holds a DataBean, which holds a list of InfoBean entries with
 * string fields. There are no setters, so every value comes from outside and any level can be
 * null; check getData(), then getInfo(), before going deeper.
 */
package com.selnolin.domain;

import java.util.List;

public class MyTikuBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        public class InfoBean {
            private String vid;
            private String type;
            private String title;
            private String price;
            private String v_logo;

            public String getVid() {
                return vid;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getV_logo() {
                return v_logo;
            }
        }
    }
}
