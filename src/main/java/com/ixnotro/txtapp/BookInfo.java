/*
 * Plain holder for one row of BookDAO's table, filled from a cursor or by a reader before saving;
 * position is the character offset of a page start in the text BookPageService splits.
 */
package com.ixnotro.txtapp;

/**
 * 一条阅读记录：书的文件路径、书号、书名和读到的位置（文字的字符位置）
 */
public class BookInfo {
	private String path;
	private String bookId;
	private String bookName;
	private int position;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
