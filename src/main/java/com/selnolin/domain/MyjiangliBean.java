/*
 * Wraps an int jiangli and a list of OrderBean rows, each row holding seven string fields.
 */
package com.selnolin.domain;

import java.util.List;

public class MyjiangliBean {

    public int ret;
    public String msg;

    public DataBean data;

    /**
     * DataBean is static, so it can be created without a MyjiangliBean, but its nested InfoBean
     * and OrderBean are not static, so each of those needs an enclosing instance.
     */
    public static class DataBean {
        public int code;
        public String msg;

        public InfoBean info;

        public class InfoBean {
            public int jiangli;

            public List<OrderBean> order;

            public class OrderBean {
                public String id;
                public String pay;
                public String time;
                public String type;
                public String uid;
                public String orderid;
                public String name;
            }
        }
    }
}
