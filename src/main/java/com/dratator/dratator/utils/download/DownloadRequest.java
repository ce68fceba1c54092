/*
 * Represents one download job backed by a row in the download table. The constructor looks the URL
 * up in that table and either reuses the existing row, marking the request as a resume, or inserts
 * a new row; either way the row id ends up in mDownloadId. Status changes and errors are written
 * back to that row on one static single-thread executor, so database writes from all requests run
 * one at a time in the order they were queued. Queue and dispatcher code call the package-private
 * callbacks to report progress, success and errors, and these are passed on to the listener.
 * Equality and hashing use file name, path and URL, which is how the queue spots duplicates.
 */
package com.dratator.dratator.utils.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratator.dratator.utils.download.db.DownloadData;
import com.dratator.dratator.utils.download.db.DownloadDataDB;
import com.dratator.dratator.utils.download.db.DownloadDetailDataDB;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download request
 */
public abstract class DownloadRequest {

    // extra data flag
    private static final String EXTRA_DATA = "extra_data";
    // download dispatcher count
    private int mDispatcherMultiCount;
    protected String url;
    protected String filePath;
    protected String fileName;
    protected Bundle mExtra = new Bundle();
    protected long mDownloadId;
    protected int mFailedCount;
    protected long fileLength;
    protected DownloadDataDB mDownloadDB = new DownloadDataDB();
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_PAUSE = 4;
    /**
     * Shared by every request, so status and delete tasks from different requests never run
     * concurrently and run in submission order.
     */
    private static final ExecutorService S_Executor = Executors
            .newSingleThreadExecutor();
    public boolean isResume = false;
    /**
     * mDownloadStatus mirrors what is written to the table; mExecuteStatus is in-memory state only
     * and is never persisted.
     */
    private int mDownloadStatus, mExecuteStatus = 0;
    private boolean isCanceled = false;
    /**
     * When true, the next queued status task deletes the file and database rows instead of
     * updating the status.
     */
    private boolean needDelete = false;
    private boolean isAllowMobileDownload = true;
    private boolean isAllowDeleteDBData = false;
    private boolean isAllowAutoDownload = true;
    private DownloadDetailDataDB mDownloadDetailDataDB = new DownloadDetailDataDB();
    private Context mContext;
    private HttpConnection connection;
    private DownloadListener mListener;
    private DownloadRequestQueue mQueue;
    private Priority mRequestPriority = Priority.HIGH;
    /**
     * Incremented on each canRetryDownload call with a retryable code, including the call that
     * finally returns false.
     */
    private int retryCount = 0;

    /**
     * Download constructor
     *
     * @param context application context
     * @param url           download url
     * @param path          download path
     * @param name          file name
     * @param listener      download listener
     */
    public DownloadRequest(DownloadListener listener, String url, String path,
                           String name, long fileLength, Context context) {
        // With a null name or path, no table row is created and every field keeps its default
        // value.
        if (name == null || path == null) {
            return;
        }
        this.fileLength = fileLength;
        mListener = listener;
        this.url = url;
        this.filePath = path;
        this.fileName = name;
        // Must be set before insert2DB, which writes it into the row.
        mDispatcherMultiCount = Constants.MULTI_DISPATCHER_COUNT;
        mContext = context;
        connection = new PunchBoxDownloadConnection(context);
        // Runs last because it reads url, filePath, fileName, fileLength and
        // mDispatcherMultiCount; it may overwrite fileLength and mDownloadId from an existing row.
        insert2DB();
    }

    /**
     * Download constructor
     * using the default download path
     */
    public DownloadRequest(DownloadListener listener, String url,
                           String name, long fileLength, Context context) {
        this(listener, url, getDownloadPath(), name, fileLength, context);
    }

    public DownloadRequest(DownloadListener listener, String url,
                           String path, String name, Context context) {
        this(listener, url, path, name, 0, context);
    }

    static String getDownloadPath() {

        return DownloadManager.getDownloadPath();
    }

    static String getDownloadName(String url) {
        return Uri.decode(Uri.parse(url).getLastPathSegment());
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Set mobile download
     *
     * @param allowMobile is mobile download
     */
    public void setAllowMobileDownload(boolean allowMobile) {
        isAllowMobileDownload = allowMobile;
    }

    public boolean isCancel() {
        return isCanceled;
    }

    /**
     * Set cancel flag
     */
    public void cancel() {
        // Only raises the flag; nothing is stopped or written to the table here.
        isCanceled = true;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    /**
     * delete download request
     */
    public void delete(boolean isReset) {
        // With isReset true, the next status task removes the file and rows, and a cancel error
        // reports event 1005 instead of 1003.
        isCanceled = true;
        needDelete = isReset;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Set extra object
     *
     * @param data data object
     */
    public void setExtraData(String data) {
        // Null or empty data is ignored, so any earlier value stays.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        mExtra.putString(EXTRA_DATA, data);
    }


    long getDownloadId() {
        return mDownloadId;
    }

    void setDownloadId(long id) {
        mDownloadId = id;
    }

    /**
     * Replaces the whole bundle, so any value stored earlier by setExtraData is dropped.
     */
    void replaceExtra(Bundle ext) {
        mExtra = ext;
    }

    Bundle getExtra() {
        return mExtra;
    }

    int getDispatcherMultiCount() {
        return mDispatcherMultiCount;
    }

    int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Set download status
     *
     * @param downloadStatus STATUS_PENDING = 0;
     *                       STATUS_DOWNLOADING = 1;
     *                       STATUS_COMPLETE = 3;
     *                       STATUS_PAUSE = 4;
     */
    public void setDownloadStatus(int downloadStatus) {
        // The field changes immediately, but the table write is queued; the task reads needDelete
        // and mFailedCount when it runs, not when it is queued.
        mDownloadStatus = downloadStatus;
        // update download status
        S_Executor.execute(new HandlerCancelErrorRunnable(downloadStatus));
    }

    /**
     * Set download status
     *
     * @param downloadStatus STATUS_PENDING = 0;
     *                       STATUS_DOWNLOADING = 1;
     *                       STATUS_COMPLETE = 3;
     *                       STATUS_PAUSE = 4;
     */
    void setDownloadExecuteStatus(int downloadStatus) {
        mExecuteStatus = downloadStatus;
    }

    /**
     * Get download status
     *
     * @return int
     */
    public int getDownloadExecuteStatus() {
        return mExecuteStatus;
    }

    /**
     * Get file length
     *
     * @return long
     */
    long getFileLength() throws DownloadException {
        // Prefers the cached length, then the stored total_size, then the connection; only a
        // positive value from the connection is written back. E.g. cache 0, table 0, connection
        // 5242880: the table is updated and 5242880 is cached, so later calls return at once. If
        // every source gives zero or less, that value is cached and the next call checks again.
        if (fileLength > 0) {
            return fileLength;
        }
        long total_bytes = mDownloadDB.queryTotalSize(mDownloadId);
        if (total_bytes <= 0) {
            total_bytes = connection.getContentLength(url);
            if (total_bytes > 0) {
                updateTotalSizeToDownloadTable(total_bytes);
            }
        }

        fileLength = total_bytes;
        return fileLength;
    }

    /**
     * Is allow mobile download
     *
     * @return boolean
     */
    public boolean isAllowMobileDownload() {
        return isAllowMobileDownload;
    }

    /**
     * Deliver download process
     *
     * @param process process
     */
    void onDownloadProcess(long process) {
        if (mListener != null) {
            // The total is the cached fileLength, which stays 0 until a positive length has been
            // found.
            mListener.onProcess(this, process, fileLength);
        }
    }

    /**
     * On download event callback
     *
     * @param event int
     */
    void onDownloadEvent(int event) {
        if (mListener != null) {
            mListener.onDownloadEvent(this, event);
        }
    }

    /**
     * Call download success callback
     *
     * @param response download response
     */
    void deliverDownloadSuccessResponse(DownloadResponse response) {
        // The in-memory status is complete before the listener runs, and the table write is queued
        // before it too.
        mExecuteStatus = DownloadRequest.STATUS_COMPLETE;
        Logger.t(1).d("on download success ");
        setDownloadStatus(STATUS_COMPLETE);
        if (mListener != null) {
            mListener.onDownloadComplete(response);
        }

    }

    /**
     * Deliver download error
     *
     * @param e            Exception
     */
    void deliverDownloadError(DownloadException e) {
        // The status write is queued before the listener hears of the error.
        handleException(e);
        Logger.t(1).d("on download error ");

        if (mListener != null) {
            // 100013: the request was canceled
            if (e.getErrorCode() == 100013) {
                if (needDelete) {
                    // reset download
                    mListener.onDownloadEvent(DownloadRequest.this, 1005);
                } else {
                    mListener.onDownloadEvent(DownloadRequest.this, 1003);
                }
            } else {
                // Any code other than cancel goes to the error callback.
                mListener.onDeownloadError(this, e);
            }

        }
    }

    private void handleException(DownloadException e) {
        // Both outcomes leave the request paused in memory, but only an interruption counts toward
        // the failed count written to the table.
        int errorStatus = (e.getErrorCode() == 100013) ? Constants.DownloadRequestStatus.CANCELED
                : Constants.DownloadRequestStatus.INTERRUPT;
        mExecuteStatus = DownloadRequest.STATUS_PAUSE;
        if (errorStatus == Constants.DownloadRequestStatus.INTERRUPT) {
            mFailedCount++;
        }
        S_Executor.execute(new HandlerCancelErrorRunnable(errorStatus));
    }

    /**
     * Insert download data into database
     */
    final void insert2DB() {
        // Rows are matched by URL alone, so a request with the same URL but another path or name
        // reuses that row.
        DownloadData data = mDownloadDB.isExist(url);
        if (data != null && data.id > 0) {
            isResume = true;
            fileLength = data.total_size;
            mDownloadId = data.id;
            // A completed row whose file DownloadManager still reports as downloaded is kept as it
            // is, with no table write.
            if (STATUS_COMPLETE == data.download_status &&
                    DownloadManager.isDownloaded(url)) {
                mDownloadStatus = (int) data.download_status;
                return;
            } else {
                // A complete row whose file is gone is reset to pending so it downloads again.
                if (STATUS_COMPLETE == data.download_status) {
                    data.download_status = STATUS_PENDING;
                }
                data.dispatcher_count = mDispatcherMultiCount;
                data.auto_download = isAllowAutoDownload ? 1 : 0;
                //update it
                ContentValues values = new ContentValues();
                values.put("dispatcher_count",
                        data.dispatcher_count);
                values.put("auto_download", data.auto_download);
                values.put("download_status", data.download_status);
                // Only these three columns change; total_size, extra_data and the stored path stay
                // as they were, and mDownloadStatus keeps its default of 0.
                mDownloadDB.updateDwonloadDataById(data.id, values);
                return;
            }
        }

        // mExtra is still the empty bundle from field setup at this point, so extra_data is stored
        // as an empty string.
        String extra = mExtra.getString(EXTRA_DATA);
        DownloadData downloadData = new DownloadData();
        downloadData.file_name = fileName;
        // make sure the full path is stored in the DB
        if (fileName.startsWith(filePath)) {
            downloadData.file_path = fileName;
        } else {
            downloadData.file_path = filePath + File.separator + fileName;
        }

        downloadData.url = url;
        downloadData.dispatcher_count = mDispatcherMultiCount;
        downloadData.auto_download = isAllowAutoDownload ? 1 : 0;
        downloadData.request_time = System.currentTimeMillis();
        downloadData.extra_data = (extra != null ? extra : "");
        // A new request still has its default status 0, STATUS_PENDING.
        downloadData.download_status = mDownloadStatus;
        downloadData.total_size = fileLength;
        insertDownloadData2DB(downloadData);
    }

	/**
     * Insert downlaod data into database in invoked thread
	 *
	 * @param dData download data object
	 */
    protected void insertDownloadData2DB(DownloadData dData) {
        mDownloadId = mDownloadDB.insertDownloadData(dData);
    }

    /**
     * Delete download data
     */
    public void deleteRequestFromDownloadTable() {
        mDownloadDB.deleteDownloadDataById(mDownloadId);
    }

    /**
     * Update download status
     *
     * @param downloadStatus download status
     */
    private void updateDownloadStatusToDownloadTable(int downloadStatus,
                                                     int failedCount) {
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);
        values.put("failed_count", failedCount);
        // The row is chosen by concatenating the numeric id into the WHERE clause, so no selection
        // arguments are passed.
        String where = "id=" + mDownloadId;
        mDownloadDB.updateDownloadData(values, where, null);
    }

    private void updateTotalSizeToDownloadTable(long total_size) {
        ContentValues values = new ContentValues();
        values.put("total_size", total_size);
        String where = "id=" + mDownloadId;
        mDownloadDB.updateDownloadData(values, where, null);
    }

    /**
     * Builds the path with the same rule insert2DB uses for file_path.
     */
    private void deleteDownloadFile() {
        String path = filePath + File.separator + fileName;
        // fileName may already include the full path
        if (fileName.startsWith(filePath)) {
            path = fileName;
        }

        File file = new File(path);
        // The table row is removed whether or not the file exists.
        deleteRequestFromDownloadTable();
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Queued on S_Executor by both setDownloadStatus and handleException; needDelete decides
     * between deletion and a status update.
     */
    private class HandlerCancelErrorRunnable implements Runnable {

        private int status;

        public HandlerCancelErrorRunnable(int status) {
            this.status = status;
        }

        @Override
        public void run() {
            if (needDelete) {
                deleteDownloadFile();
                // Also clears the rows in the detail table for this download id.
                mDownloadDetailDataDB.deleteDownloadSubDataById(mDownloadId);
            } else {
                // The count is raised only by handleException for non-cancel errors.
                updateDownloadStatusToDownloadTable(status, mFailedCount);
            }
        }
    }

    /**
     * Judge download exception whether retry download
     *
     * @param exceptionCode exception code
     * @return If can retry download, return true, or false.
     */
    public boolean canRetryDownload(int exceptionCode) {
        // Listed codes are retryable only while retryCount is below the limit. With a limit of 3,
        // the first three such calls see 0, 1 and 2 and return true; the fourth sees 3 and falls
        // through to false. Other codes return false without touching the counter, and nothing
        // here resets it.
        boolean result;
        switch (exceptionCode) {
            case 100000:
            case 100003:
            case 100005:
            case 100006:
            case 100007:
            case 100009:
            case 100010:
            case 100012:
            case 100014:
            case 100017:
                if (Constants.DOWNLOAD_REQUEST_MAX_RETRY > retryCount++) {
                    result = true;
                    break;
                }
                // retries exhausted: fall through
            default:
                result = false;
                break;
        }
        Logger.t(1)
                .d("Can retry determine : exception code = " + exceptionCode
                        + ", result : " + result + ", for url : " + url);
        return result;
    }

    /**
     * Set download listener
     *
     * @param listener DownloadListener
     */
    void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    DownloadListener getDownloadListener() {

        return mListener;
    }

    /**
     * finish callback
     */
    void finished() {
        // Removes the request from its queue's tracking list; a request that was never added has
        // no queue and nothing happens.
        if (mQueue != null) {
            mQueue.finished(this);
        }
    }

    void setPriority(Priority priority) {
        mRequestPriority = priority;
    }

    Priority getPriority() {
        return mRequestPriority;
    }

    void setDownloadQueue(DownloadRequestQueue queue) {
        mQueue = queue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result
                + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means requests of different subclasses are never equal, even with
        // the same URL, path and name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DownloadRequest other = (DownloadRequest) obj;
        if (fileName == null) {
            if (other.fileName != null) {
                return false;
            }
        } else if (!fileName.equals(other.fileName)) {
            return false;
        }
        if (filePath == null) {
            if (other.filePath != null) {
                return false;
            }
        } else if (!filePath.equals(other.filePath)) {
            return false;
        }
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        return true;
    }

    /**
     * DownloadRequestComparable orders by ordinal, so declaring HIGH after LOW is what puts HIGH
     * first; reordering the constants would invert scheduling.
     */
    enum Priority {
        LOW,
        HIGH
    }
}
