/*
 * Describes a two-level list: Data holds ZhangInfo entries, each owning a list of Brief entries,
 * and every level implements Serializable.
 */
package com.selnolin.domain;

import java.io.Serializable;
import java.util.List;

public class AudioZhangBean implements Serializable {
	public String msg;
	public int ret;
	public Data data;

	public class Data implements Serializable{
		public int code;
		public String msg;

		public List<ZhangInfo> info;

		public class ZhangInfo implements Serializable {
			public String id;
			public String vid;
			public String s_title;
			public int check;

			public List<Brief> brief;

			/**
			 * Brief is a non-static inner class, so serializing one also writes its hidden
			 * reference to the enclosing ZhangInfo, and through it Data and the outer bean.
			 */
			public class Brief implements Serializable {
				public String vid;
				public String id;
				public String s_title;
				public String link;
				public String finish;
				public int check;
				public int index;
			}
		}
	}
}
