package com.renvanex.ymnsdk.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待上传事件的本地队列
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "events";

    public DataBaseHelper(Context context) {
        super(context, "ymn_analytics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveData(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest queued rows, at most {@code limit}, as (id, data) in the order they were saved.
     */
    public Cursor readData(int limit) {
        return getReadableDatabase().query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id", String.valueOf(limit));
    }

    /**
     * Deletes the rows read up to and including {@code lastId}; rows saved since have larger ids.
     */
    public void deleteData(long lastId) {
        getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
