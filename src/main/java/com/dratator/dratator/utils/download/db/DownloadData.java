/*
 * Plain holder for one row of the download table; its fields share their columns' names, filled by
 * DownloadDataDB.isExist and read by insertDownloadData.
 */
package com.dratator.dratator.utils.download.db;

/**
 * One row of the download table.
 */
public class DownloadData {
    public long id;
    public long total_size;
    public long request_time;
    public long download_status;
    public int dispatcher_count;
    public int auto_download;
    public String file_name;
    public String file_path;
    public String url;
    public String extra_data;
}
