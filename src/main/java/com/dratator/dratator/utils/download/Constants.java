/*
 * Download settings. DownloadManager passes the dispatcher count of 1 to its queue; there is also
 * a retry limit and two extra stored status codes.
 */
package com.dratator.dratator.utils.download;

public class Constants {
    public static final int MULTI_DISPATCHER_COUNT = 1;
    public static final int DOWNLOAD_REQUEST_MAX_RETRY = 3;

    /** Stored download_status values besides DownloadRequest.STATUS_*. */
    public static class DownloadRequestStatus {
        public static final int CANCELED = 5;
        public static final int INTERRUPT = 6;
    }
}
