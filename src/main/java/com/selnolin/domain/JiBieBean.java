/*
 * Wraps a list of JiBieInfo entries in the msg, ret and data envelope; each entry holds id, name,
 * parentid and two logo strings.
 */
package com.selnolin.domain;

import java.util.List;

public class JiBieBean {
	public String msg;
	public int ret;
	public JiBieData data;

	public class JiBieData {
		public int code;
		public String msg;
		public List<JiBieInfo> info;

		public class JiBieInfo {
			public String id;
			public String name;
			public String parentid;
			public String t_logo;
			public String logo;
		}
	}
}
