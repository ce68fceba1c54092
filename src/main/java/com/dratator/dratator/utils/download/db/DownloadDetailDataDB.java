package com.dratator.dratator.utils.download.db;

/**
 * The table of a download's parts (rows keyed by download_id).
 */
public class DownloadDetailDataDB {
    static final String TABLE = "download_detail";

    public void deleteDownloadSubDataById(long downloadId) {
        DownloadDataDB.Helper.get().getWritableDatabase()
                .delete(TABLE, "download_id=?", new String[]{String.valueOf(downloadId)});
    }
}
