/*
 * Wraps a list of KeMuInfo entries in the msg, ret and data envelope; each entry has the same five
 * string fields as the entries in JiBieBean.
 */
package com.selnolin.domain;

import java.util.List;

public class KeMuBean {
	public KeMuData data;
	public String msg;
	public int ret;

	public class KeMuData {
		public int code;
		public String msg;

		public List<KeMuInfo> info;

		public class KeMuInfo {
			public String id;
			public String name;
			public String parentid;
			public String logo;
			public String t_logo;
		}
	}
}
