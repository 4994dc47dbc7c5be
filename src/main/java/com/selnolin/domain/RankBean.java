/*
 * Wraps a rank string and a list of Glory rows; each row holds display strings, including ranknum,
 * plus the int isself, which starts at 0.
 */
package com.selnolin.domain;

import java.util.List;

public class RankBean {
	public RankData data;
	public String msg;
	public int ret;

	public class RankData {
		public int code;
		public String msg;
		public RankInfo info;

		public class RankInfo {
			public String rank;
			public List<Glory> glory;

			public class Glory {
				public String logo;
				public String nickname;
				public String integral;
				public String ranknum;
				public String id;
				public String tel;
				public int isself; // 判断当前登录者是否在前3名中，0不是，1是（当前登录者不在前3名中，从第1名开始显示）
			}
		}
	}
}
