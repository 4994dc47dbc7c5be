/*
 * Wraps a list of InfoBean entries in the msg, ret and data envelope. In each entry level is an
 * int that starts at 0, while price, amount and the other fields stay strings.
 */
package com.selnolin.domain;

import java.util.List;

public class GoutiData {

    public String msg;
    public int ret;

    public DataBean data;

    public class DataBean {
        public int code;
        public String msg;

        public List<InfoBean> info;

        public class InfoBean {
            public String id;
            public String title;
            public String price;
            public String teacher;

            public String v_logo;
            public int level;
            public String amount;
            public String sid;
        }
    }
}
