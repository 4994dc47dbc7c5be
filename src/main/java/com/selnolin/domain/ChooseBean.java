/*
 * Wraps a list of Info entries in the msg, ret and data envelope; each entry holds gid, title,
 * t_logo and tid as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class ChooseBean {
    public String msg;
    public int ret;
    public Data data;
    public class Data{
        public int code;
        public String msg;
        public List<Info> info;
        public class Info{
            public String gid;
            public String title;
            public String t_logo;
            public String tid;
        }
    }
}
