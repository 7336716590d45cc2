/*
 * Opens the app's SQLite file, trip.db, at schema version 3, holding the single favorite table.
 * onCreate builds the table on first use. onUpgrade drops the table and calls onCreate, so a
 * version change discards every saved favorite instead of migrating it.
 */
package com.zalnelix.phone.android.trip.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String TAG = "MySQLiteOpenHelper";

    public static final String DB_NAME = "trip.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes the favorite table.
     */
    public static final int DB_VERSION = 3;
    public static final String TABLE = "favorite";

    public MySQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.i(TAG, "new MySQLiteOpenHelper()");
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate()");
        // The UNIQUE constraint on id makes a second insert of the same post id fail.
        String sql = "create table favorite(_id integer primary key autoincrement,id char UNIQUE,province char,city char,type char,title text,content text,fav char)";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade()");
        super.onOpen(db);
        String sql = "drop table if exists favorite";
        db.execSQL(sql);
        onCreate(db);
    }
}
