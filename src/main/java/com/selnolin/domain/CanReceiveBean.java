/*
 * Wraps three int counters, one, two and three, in the msg, ret and data envelope; each counter
 * starts at 0.
 */
package com.selnolin.domain;

public class CanReceiveBean {
    public String msg;
    public int ret;
    public ReceiveData data;

    public class ReceiveData{
        public int code;
        public String msg;

        public ReceiveInfo info;

        public class ReceiveInfo{
            public int one;
            public int two;
            public int three;
        }
    }
}
