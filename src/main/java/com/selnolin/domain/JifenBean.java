/*
 * Wraps a single Info object whose only field is an int id that starts at 0.
 */
package com.selnolin.domain;

public class JifenBean {
	public Data data;
	public String msg;
	public int ret;

	public class Data {
		public int code;
		public String msg;

		public Info info;

		public class Info {
			public int id;
		}
	}
}
