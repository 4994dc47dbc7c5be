/*
 * Wraps an int count and a list of BeanPeople rows; unlike most envelopes here, it has ret but no
 * outer msg field.
 */
package com.selnolin.domain;

import java.util.List;

public class MyYaoQingBean {
	public BeanData data;
	public int ret;

	public class BeanData {
		public int code;
		public String msg;

		public BeanInfo info;

		public class BeanInfo {
			public int count;

			public List<BeanPeople> people;

			public class BeanPeople {
				public String id;
				public String tel;
				public String time;
			}
		}
	}
}
