/*
 * Nests a single order result three levels deep: the outer msg and ret pair, AudioOrderData with
 * its own code and msg, then AudioOrderInfo with four string fields.
 */
package com.selnolin.domain;

public class AudioOrderBean {

    public String msg;
    public int ret;

    public AudioOrderData data;

    public class AudioOrderData {

        public int code;
        public String msg;

        public AudioOrderInfo info;

        public class AudioOrderInfo{
            public String integral;
            public String charge;
            public String tn;
            public String orderid;
        }
    }

}
