/*
 * Wraps a list of InfoBean entries in the msg, ret and data envelope; each entry holds seven
 * string fields, such as img, name, price and c_time.
 */
package com.selnolin.domain;

import java.util.List;

public class ZixunBean {
	public DataBean data;
	public String msg;
	public int ret;

	public class DataBean {
		public int code;
		public String msg;

		public List<InfoBean> info;

		public class InfoBean {
			public String id;
			public String img;
			public String name;
			public String c_time;
			public String price;
			public String c_id;
			public String type;
		}
	}
}
