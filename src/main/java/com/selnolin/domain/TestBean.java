/*
 * Wraps a list of TestInfo entries in the msg, ret and data envelope; every entry field, including
 * price, integral, number and exam_status, is a string.
 */
package com.selnolin.domain;

import java.util.List;

public class TestBean {
	public TestData data;
	public String msg;
	public int ret;

	public class TestData {
		public int code;
		public String msg;

		public List<TestInfo> info;

		public class TestInfo {
			public String id;
			public String name;
			public String integral;
			public String c_id;
			public String price;
			public String img;
			public String type;
			public String exam_status;
			public String number;
		}
	}
}
