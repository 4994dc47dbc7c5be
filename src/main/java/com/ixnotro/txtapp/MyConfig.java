package com.ixnotro.txtapp;

/**
 * 一些数据库的名字
 * 
 *
 */
public class MyConfig {
	/**数据库名*/
	public static final String DB_NAME = "db_book";
	/**表名*/
	public static final String TABLE_NAME = "book";
}
