/*
 * Wraps a list of BaoMingInfo entries in the msg, ret and data envelope; each entry carries id,
 * m_title, teacher, picture and price as strings.
 */
package com.selnolin.domain;

import java.util.List;

public class BaoMingBean {
	public BaoMingData data;
	public String msg;
	public int ret;

	public class BaoMingData {
		public int code;
		public String msg;

		public List<BaoMingInfo> info;

		public class BaoMingInfo {
			public String id;
			public String m_title;
			public String teacher;
			public String picture;
			public String price;
		}
	}
}
