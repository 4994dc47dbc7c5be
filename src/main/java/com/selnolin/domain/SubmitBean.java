/*
 * Carries only status fields: msg and ret outside, and code and msg in Data.
 */
package com.selnolin.domain;

public class SubmitBean {
	public String msg;
	public int ret;
	public Data data;

	public class Data {
		public int code;
		public String msg;
	}
}
