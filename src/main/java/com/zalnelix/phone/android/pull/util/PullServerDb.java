/*
 * Records which message ids have been seen for each app id, using the message table that
 * MySQLiteOpenHelper creates. The constructor opens a writable database, and every method uses it
 * until closeDB is called.
 */
package com.zalnelix.phone.android.pull.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PullServerDb {
	public static final String TAG = "PullServerDb";
	public static final String[] FIELDS = { "app_id", "msg_id"};
	private Context context = null;
	private MySQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;

	public PullServerDb(Context context) {
		this.context = context;
		helper = new MySQLiteOpenHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * A pair that is already present counts as success, so repeated adds leave one row; the method
	 * returns false only when the insert throws.
	 */
	public boolean addMessage(String app_id, String message_id) {
		boolean isSuccess = false;
		if (exists(app_id, message_id)) {
			isSuccess = true;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELDS[0], app_id);
			values.put(FIELDS[1], message_id);
			try {
				this.db.insertOrThrow(MySQLiteOpenHelper.TABLE, null, values);
				isSuccess = true;
			} catch (SQLException e) {
				Log.e(TAG, "添加消息记录失败",e);
			}
		}
		return isSuccess;
	}
	
	public boolean exists(String app_id,String message_id) {
		Cursor cursor = this.db.query(MySQLiteOpenHelper.TABLE, null, FIELDS[0] + " = ? and " + FIELDS[1] + " = ?",
				new String[] { app_id,message_id }, null,null, null);
		boolean isExists = cursor.moveToFirst();
		cursor.close();
		return isExists;
	}
	
	/**
	 * Sorts this app's rows by msg_id in descending order and keeps the first, which is the
	 * largest id. For app 5, rows (5,3) and (5,7) yield 7. Returns 0 when the app has no rows.
	 */
	public int queryMsgId(String app_id) {
		int msg_id = 0;
		Cursor cursor = this.db.query(MySQLiteOpenHelper.TABLE, new String[] { FIELDS[1] }, FIELDS[0] + " = ?",
				new String[] { app_id }, null,null, FIELDS[1] + " desc", "1");
		boolean isExists = cursor.moveToFirst();
		if (isExists) {
			msg_id = cursor.getInt(0);
		}
		cursor.close();
		return msg_id;
	}
	
	public boolean delMessage(String app_id,String message_id) {
		// True when at least one matching row was removed.
		return this.db.delete(MySQLiteOpenHelper.TABLE, FIELDS[0] + " = ? and " + FIELDS[1] + " = ?",new String[] {app_id,message_id}) > 0;
	}
	
	public void closeDB() {
		if (this.db.isOpen()) {
			this.db.close();
		}
	}
}
