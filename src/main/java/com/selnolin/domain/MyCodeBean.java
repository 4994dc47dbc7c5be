/*
 * Wraps a single Info object holding one string, i_code, in the msg, ret and data envelope.
 */
package com.selnolin.domain;

public class MyCodeBean {
	public Data data;
	public String msg;
	public int ret;

	public class Data {
		public int code;
		public String msg;

		public Info info;

		public class Info {
			public String i_code;
		}
	}
}
