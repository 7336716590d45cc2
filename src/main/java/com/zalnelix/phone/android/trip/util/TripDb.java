/*
 * Data-access layer over the favorite table. The constructor opens one writable database through
 * MySQLiteOpenHelper and keeps it until closeDB. addFavorite checks for the post id before
 * inserting, and it stores fav as "1". queryFavorite pages through rows in insertion order into a
 * caller's list. delFavorite removes one post by id. clearFavorite empties the table and resets
 * its autoincrement counter. Every method after construction uses the shared db field, so none may
 * be called after closeDB.
 */
package com.zalnelix.phone.android.trip.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalnelix.phone.android.trip.bean.PostInfo;

import java.util.ArrayList;

/******************* create favorite table ******************
 * create table favorite(
 * _id integer primary key autoincrement, 
 * id char UNIQUE, 
 * province char, 
 * city char,
 * type char, 
 * title text, 
 * content text, 
 * fav char);
 ************************************************************/

public class TripDb {

    public static final String TAG = "TripDb";
    /**
     * These are the columns queryFavorite reads back; the autoincrement _id column is left out.
     */
    public static final String[] FIELDS = { "id", "province", "city", "type",
        "title", "content", "fav" };

    private MySQLiteOpenHelper helper = null;
    private SQLiteDatabase db = null;

    public TripDb(Context context) {
        helper = new MySQLiteOpenHelper(context);
        // The first open creates the table through onCreate, or rebuilds it through onUpgrade when
        // the stored version differs.
        db = helper.getWritableDatabase();
    }

    /**
     * 添加收藏
     * 
     * @param info
     * @return
     */
    public boolean addFavorite(PostInfo info) {
        boolean result = false;
        // A post already saved returns false without writing; if a duplicate still reaches the
        // insert, the UNIQUE constraint throws and false is returned.
        if (existsFavorite(info.id)) {
            result = false;
        } else {
            // 收藏单条记录
            ContentValues values = new ContentValues();
            values.put("id", info.id);
            values.put("province", info.province);
            values.put("city", info.city);
            values.put("type", info.type);
            values.put("title", info.title);
            values.put("content", info.content);
            // fav is always stored as "1", whatever info.fav holds.
            values.put("fav", "1");
            try {
                db.insertOrThrow(MySQLiteOpenHelper.TABLE, null, values);
                result = true;
            } catch (SQLException e) {
                result = false;
                Log.e(TAG, "添加收藏失败", e);
            }
        }
        return result;
    }

    /**
     * 是否收藏
     * 
     * @param post_id
     * @return
     */
    public boolean existsFavorite(String post_id) {
        Cursor cursor = db.query(MySQLiteOpenHelper.TABLE, null, "id = ?",
                new String[] { post_id }, null, null, null);
        // moveToFirst is true only when at least one row matches.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 查询收藏
     * 
     * @param offset
     * @param pagesize
     * @param results
     * @return rowcount
     */
    public int queryFavorite(int offset, int pagesize,
            ArrayList<PostInfo> results) {
        Cursor cursor = db.query(MySQLiteOpenHelper.TABLE, FIELDS, null, null,
                null, null, "_id asc", offset + "," + pagesize);
        int rowcount = cursor.getCount();
        for (int i = 0; i < rowcount; i++) {
            cursor.moveToPosition(i);
            PostInfo info = new PostInfo();
            // Columns are matched by name, so the order of FIELDS does not affect which PostInfo
            // field gets which value.
            for (int j = 0; j < cursor.getColumnCount(); j++) {
                String column = cursor.getColumnName(j);
                String value = cursor.getString(j);
                if (column.equals("id")) {
                    info.id = value;
                } else if (column.equals("province")) {
                    info.province = value;
                } else if (column.equals("city")) {
                    info.city = value;
                } else if (column.equals("type")) {
                    info.type = value;
                } else if (column.equals("title")) {
                    info.title = value;
                } else if (column.equals("content")) {
                    info.content = value;
                } else if (column.equals("fav")) {
                    info.fav = value;
                }
            }
            // Rows are appended to the caller's list, which is not cleared first.
            results.add(info);
        }
        cursor.close();
        return rowcount;
    }

    /**
     * 取消收藏
     * 
     * @param post_id
     * @return
     */
    public boolean delFavorite(String post_id) {
        int affectedRows = db.delete(MySQLiteOpenHelper.TABLE, "id = ?",
                new String[] { post_id });
        // True only if a row with that id existed and was deleted.
        return affectedRows > 0;
    }

    /**
     * 清空收藏
     * 
     * @return
     */
    public boolean clearFavorite() {
        boolean result = false;
        try {
            final String delete = "delete from "
                    + MySQLiteOpenHelper.TABLE;
            db.execSQL(delete);
            // Resetting the sqlite_sequence entry makes the next inserted favorite start again at
            // _id 1.
            final String seq_delete = "update sqlite_sequence set seq=0 where name='"
                    + MySQLiteOpenHelper.TABLE + "'";
            db.execSQL(seq_delete);
            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, "清空收藏失败", e);
        }
        return result;
    }

    public void closeDB() {
        // Closes only an open database, so a second call does nothing.
        if (db.isOpen()) {
            db.close();
        }
    }
}
