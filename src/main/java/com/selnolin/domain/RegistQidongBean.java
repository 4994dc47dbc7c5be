/*
 * Wraps a single Info object whose only field is the string uid, in the msg, ret and data
 * envelope.
 */
package com.selnolin.domain;

public class RegistQidongBean {
	public Data data;
	public String msg;
	public int ret;

	public class Data {
		public int code;
		public String msg;

		public Info info;

		public class Info {
			public String uid;
		}
	}
}
