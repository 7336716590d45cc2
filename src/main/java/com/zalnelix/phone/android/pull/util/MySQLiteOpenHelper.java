/*
 * Creates and versions the SQLite file that stores app_id/msg_id pairs in a single message table;
 * PullServerDb opens the database through this helper.
 */
package com.zalnelix.phone.android.pull.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {	
	public static final String TAG = "MySQLiteOpenHelper";
	public static final String TABLE = "message";
	public static final String DB_NAME = "pull_client.db";
	public static final int DB_VERSION = 3;
	
	public MySQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);	
		Log.i(TAG, "new MySQLiteOpenHelper()");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate()");	
		
		StringBuffer sql = new StringBuffer();
		sql.append("create table ");
		sql.append(TABLE);
		sql.append("(_id integer primary key autoincrement,app_id int,msg_id int)");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade()");
		super.onOpen(db);
		// Any upgrade drops the table and recreates it empty, so stored rows are lost whenever
		// DB_VERSION is raised.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

}
