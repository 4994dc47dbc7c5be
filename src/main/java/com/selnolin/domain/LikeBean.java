/*
 * Carries only status fields: msg and ret outside, and code and msg inside LikeData.
 */
package com.selnolin.domain;

public class LikeBean {
	public LikeData data;
	public String msg;
	public int ret;

	public class LikeData {
		public int code;
		public String msg;
	}
}
