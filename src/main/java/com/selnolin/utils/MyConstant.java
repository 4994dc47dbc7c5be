/*
 * Holds the backend base URL, its interface path, and three type-code strings.
 */
package com.selnolin.utils;

/**
 * 常量类
 * 
 */
public class MyConstant {

	public static String HEAD = "http://www.app-backend.example/";
	public static String HEAD_INTERFACE = HEAD + "Interface/";

	public static String PRODUCER_TYPE = "0";

	public static String CITY_TYPE = "1";

	public static String CLIENT_TYPE = "2";

}
