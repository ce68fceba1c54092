/*
 * Opens HTTP GET connections for downloads, with fixed timeouts, an optional Range header for
 * resuming and failures mapped to DownloadException codes. getContentLength reuses open.
 */
package com.dratator.dratator.utils.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP access for downloads.
 */
public class HttpConnection {

    /** Opens a GET of url, asking for bytes from offset on when offset > 0. */
    public HttpURLConnection open(String url, long offset) throws DownloadException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            // Reading the code sends the request. Only 200 and 206 pass; other codes disconnect
            // and throw HTTP, and any IOException becomes NETWORK.
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                conn.disconnect();
                throw new DownloadException(DownloadException.HTTP, "HTTP " + code + " for " + url);
            }
            return conn;
        } catch (IOException e) {
            throw new DownloadException(DownloadException.NETWORK, e.toString());
        }
    }

    public long getContentLength(String url) throws DownloadException {
        HttpURLConnection conn = open(url, 0);
        // This is -1 when the server sends no length; an error status has already thrown in open.
        long length = conn.getContentLengthLong();
        conn.disconnect();
        return length;
    }
}
