/*
 * Reads and writes the download table through one shared SQLiteOpenHelper, whose database also
 * holds the download_detail table. Each method gets the writable database from the helper and runs
 * one query, insert, update or delete keyed by url or id. Any cursor it opens is closed by
 * try-with-resources.
 */
package com.dratator.dratator.utils.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratator.dratator.Oranger;

/**
 * The download table (one row per URL) in the app's download database.
 */
public class DownloadDataDB {
    static final String TABLE = "download";

    static class Helper extends SQLiteOpenHelper {
        private static Helper instance;

        private Helper(Context context) {
            // The file is download.db at schema version 1; onUpgrade makes no change to tables
            // that already exist.
            super(context, "download.db", null, 1);
        }

        static synchronized Helper get() {
            if (instance == null) {
                // The application context keeps the shared helper from holding an activity.
                instance = new Helper(Oranger.S_CONTEXT.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created together on first open. failed_count defaults to 0 and has
            // no field in DownloadData, so inserts leave it at that default.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                    + " file_name TEXT, file_path TEXT, total_size INTEGER, download_status INTEGER,"
                    + " dispatcher_count INTEGER, auto_download INTEGER, request_time INTEGER,"
                    + " extra_data TEXT, failed_count INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + DownloadDetailDataDB.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " download_id INTEGER, start_pos INTEGER, end_pos INTEGER, done_size INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper caches the open database, so repeated calls reuse one connection.
        return Helper.get().getWritableDatabase();
    }

    public DownloadData isExist(String url) {
        // Rows are sorted newest first with a limit of 1, so when a url has several rows the
        // highest id wins; no row gives null.
        try (Cursor c = db().query(TABLE, null, "url=?", new String[]{url}, null, null, "id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadData d = new DownloadData();
            d.id = c.getLong(c.getColumnIndexOrThrow("id"));
            d.url = c.getString(c.getColumnIndexOrThrow("url"));
            d.file_name = c.getString(c.getColumnIndexOrThrow("file_name"));
            d.file_path = c.getString(c.getColumnIndexOrThrow("file_path"));
            d.total_size = c.getLong(c.getColumnIndexOrThrow("total_size"));
            d.download_status = c.getLong(c.getColumnIndexOrThrow("download_status"));
            d.dispatcher_count = c.getInt(c.getColumnIndexOrThrow("dispatcher_count"));
            d.auto_download = c.getInt(c.getColumnIndexOrThrow("auto_download"));
            d.request_time = c.getLong(c.getColumnIndexOrThrow("request_time"));
            d.extra_data = c.getString(c.getColumnIndexOrThrow("extra_data"));
            return d;
        }
    }

    public long insertDownloadData(DownloadData d) {
        ContentValues v = new ContentValues();
        v.put("url", d.url);
        v.put("file_name", d.file_name);
        v.put("file_path", d.file_path);
        v.put("total_size", d.total_size);
        v.put("download_status", d.download_status);
        v.put("dispatcher_count", d.dispatcher_count);
        v.put("auto_download", d.auto_download);
        v.put("request_time", d.request_time);
        v.put("extra_data", d.extra_data);
        // Returns the new row id, or -1 when the insert fails; id itself is left to AUTOINCREMENT.
        return db().insert(TABLE, null, v);
    }

    public void updateDwonloadDataById(long id, ContentValues values) {
        db().update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public long queryTotalSize(long id) {
        try (Cursor c = db().query(TABLE, new String[]{"total_size"}, "id=?", new String[]{String.valueOf(id)},
                null, null, null)) {
            // This is 0 when no row has this id.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public void updateDownloadData(ContentValues values, String where, String[] whereArgs) {
        // where and whereArgs go straight to SQLite; a null where updates every row.
        db().update(TABLE, values, where, whereArgs);
    }

    public void deleteDownloadDataById(long id) {
        // This removes a row from this table only; its part rows in download_detail are removed
        // separately by DownloadDetailDataDB.deleteDownloadSubDataById.
        db().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }
}
