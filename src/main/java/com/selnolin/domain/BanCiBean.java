/*
 * Wraps a list of BanCiInfo entries in the msg, ret and data envelope; isCheck is the only int in
 * each entry and starts at 0.
 */
package com.selnolin.domain;

import java.util.List;

public class BanCiBean {
	public BanCiData data;
	public String msg;
	public int ret;

	public class BanCiData {
		public int code;
		public String msg;

		public List<BanCiInfo> info;

		public class BanCiInfo {
			public String id;
			public String name;
			public int isCheck;
		}
	}
}
