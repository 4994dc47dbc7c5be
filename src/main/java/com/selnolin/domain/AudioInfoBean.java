/*
 * Holds a response with a msg and ret pair wrapping Data, whose single Info object carries one
 * item's fields as strings, plus a label list. Data and Info are inner classes, so each instance
 * is bound to an enclosing instance.
 */
package com.selnolin.domain;

import java.util.List;

public class AudioInfoBean {
	public String msg;
	public int ret;
	public Data data;

	public class Data {
		public int code;
		public String msg;
		public Info info;

        public class Info{
            public String id;
            public String s_title;
            public String image;
            public String parentid;
            public String link;
            public String price;
            public String amount;
            public String teacher;
            public String title;
            public String v_desc;
            public String integral;
			public String sid;
			public String level;
			public String sectionid;
            public String collect;
            public String buy;
			public List<String> label;
        }
	}
}
