/*
 * Keeps one reading record per book file in a SQLite table and reads it back: the readers look a
 * path up with getBookInfo when a book opens and write it with saveBookInfo after each page turn.
 * Because path is the primary key, a save replaces the earlier row for that path.
 */
package com.ixnotro.txtapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 阅读记录的数据库（MyConfig.DB_NAME 的 MyConfig.TABLE_NAME 表），一本书（一个文件路径）一条
 */
public class BookDAO extends SQLiteOpenHelper {

	public BookDAO(Context context) {
		super(context, MyConfig.DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MyConfig.TABLE_NAME + " (path TEXT PRIMARY KEY, book_id TEXT,"
				+ " book_name TEXT, position INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The record of the file at path, or null when it was never read. */
	public BookInfo getBookInfo(String path) {
		Cursor cursor = getReadableDatabase().query(MyConfig.TABLE_NAME,
				new String[] {"path", "book_id", "book_name", "position"}, "path = ?",
				new String[] {path}, null, null, null);
		try {
			// No row means the path was never saved; the primary key allows at most one.
			if (!cursor.moveToFirst()) {
				return null;
			}
			BookInfo info = new BookInfo();
			info.setPath(cursor.getString(0));
			info.setBookId(cursor.getString(1));
			info.setBookName(cursor.getString(2));
			info.setPosition(cursor.getInt(3));
			return info;
		} finally {
			cursor.close();
		}
	}

	/** Writes the record, replacing the one with the same path. */
	public void saveBookInfo(BookInfo info) {
		ContentValues values = new ContentValues();
		values.put("path", info.getPath());
		values.put("book_id", info.getBookId());
		values.put("book_name", info.getBookName());
		values.put("position", info.getPosition());
		// Replace removes the old row first, so a null book_id or book_name overwrites the stored
		// one.
		getWritableDatabase().insertWithOnConflict(MyConfig.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
