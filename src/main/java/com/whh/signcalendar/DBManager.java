package com.whh.signcalendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local record of sign-in days, one row per day (a day added again keeps one row, with the
 * latest state). Open it with the constructor and close it with closeDB.
 */
public class DBManager {

    private final SQLiteDatabase db;

    public DBManager(Context context) {
        db = new DBHelper(context).getWritableDatabase();
    }

    /** Records the days, all in one transaction. */
    public void add(List<sqlit> persons) {
        db.beginTransaction();
        try {
            for (sqlit person : persons) {
                db.execSQL("INSERT OR REPLACE INTO sign (date, state) VALUES (?, ?)",
                        new Object[] { person.getDate(), person.getState() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All recorded days, oldest first. */
    public List<sqlit> query() {
        List<sqlit> persons = new ArrayList<sqlit>();
        Cursor c = db.rawQuery("SELECT date, state FROM sign ORDER BY date", null);
        try {
            while (c.moveToNext()) {
                persons.add(new sqlit(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return persons;
    }

    public void closeDB() {
        db.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, "sign.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS sign (date TEXT PRIMARY KEY, state TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
