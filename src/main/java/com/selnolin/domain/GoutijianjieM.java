/*
 * Wraps a single GoutijianInfo object in the msg, ret and data envelope; check is its only int
 * field and every other scalar field is a string.
 */
package com.selnolin.domain;

import java.util.ArrayList;

public class GoutijianjieM {

    public String msg;
    public int ret;

    public GoutijianData data;

    public class GoutijianData{
        public int code;
        public String msg;

        public GoutijianInfo info;

        public class GoutijianInfo{
            public int check;

            public String id;
            public String title;
            public String price;
            public String s_title;
            public String level;
            public String teacher;
            public String collect;
            public String buy;
            public String integral;
            public String parentid;
            public String link;
            public String sectionid;
            public String sid;
            public String v_desc;
            public String image;
            public String amount;

            /**
             * Held alongside link as a separate field; the two are independent strings, and
             * neither is derived from the other.
             */
            public String v_link;

            /**
             * Typed as ArrayList rather than List, so any value assigned here must be an ArrayList
             * instance.
             */
            public ArrayList<String> label;
        }

    }
}
