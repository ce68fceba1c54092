package com.dratator.dratator.utils.download;

/**
 * A file to download: its URL, local name, full local path and size (0 when unknown).
 */
public class DownloadInfo {
    public String url;
    public String fileName;
    public String fullFilePath;
    public long totalSize;
}
