/*
 * Process-wide entry point for downloads. New requests go into a DownloadRequestQueue that has one
 * dispatcher over a priority queue ordered by DownloadRequestComparable. Each request carries the
 * single dispatch listener, which relays its callbacks to every observer added with AddObserver.
 * The mobile-data setting is stamped on each new request and pushed to the queue when it changes.
 * Static helpers find the download directory and check the database for a finished file.
 */
package com.dratator.dratator.utils.download;

import android.content.Context;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.utils.download.db.DownloadData;
import com.dratator.dratator.utils.download.db.DownloadDataDB;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Queues downloads into the app's download directory and tells every observer about them.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final DownloadRequestQueue queue;
    /**
     * Copy-on-write, so observers can be added or removed while a callback is being relayed; each
     * loop walks a snapshot of the list.
     */
    private final List<DownloadListener> observers = new CopyOnWriteArrayList<>();
    private boolean allowMobile = true;

    private final DownloadListener dispatch = new DownloadListener() {
        @Override
        public void onProcess(DownloadRequest request, long total, long responseLength) {
            for (DownloadListener l : observers) l.onProcess(request, total, responseLength);
        }

        @Override
        public void onDownloadComplete(DownloadResponse response) {
            for (DownloadListener l : observers) l.onDownloadComplete(response);
        }

        @Override
        public void onDownloadEvent(DownloadRequest request, int event) {
            for (DownloadListener l : observers) l.onDownloadEvent(request, event);
        }

        @Override
        public void onDeownloadError(DownloadRequest request, DownloadException e) {
            for (DownloadListener l : observers) l.onDeownloadError(request, e);
        }
    };

    private DownloadManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        queue = new DownloadRequestQueue(new Delivery(), Constants.MULTI_DISPATCHER_COUNT) {
            @Override
            protected BlockingQueue<DownloadRequest> getDownloadQueue() {
                return new PriorityBlockingQueue<>(11, new DownloadRequestComparable());
            }
        };
    }

    /**
     * context matters only on the first call; later arguments are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** The download directory (created when missing). */
    public static String getDownloadPath() {
        // getExternalFilesDir gives null when shared storage is unavailable, so internal storage
        // is used instead; the result of mkdirs is not checked.
        File dir = Oranger.S_CONTEXT.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(Oranger.S_CONTEXT.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** True when url finished downloading and its file is still there. */
    public static boolean isDownloaded(String url) {
        DownloadData data = new DownloadDataDB().isExist(url);
        // isExist returns the newest row for the url. A complete status alone is not enough if the
        // file has since been deleted.
        return data != null && data.download_status == DownloadRequest.STATUS_COMPLETE
                && data.file_path != null && new File(data.file_path).exists();
    }

    public void setDownloadMobileConnection(boolean allow) {
        allowMobile = allow;
        // The new value applies to requests added from now on and is also passed to the queue.
        queue.updateMobileDownloadSetting(allow);
    }

    public void addDownload(String url, String fileName, long totalSize) {
        DownloadRequest request = new DownloadRequest(dispatch, url, fileName, totalSize, context) {
        };
        request.setAllowMobileDownload(allowMobile);
        queue.add(request);
    }

    public void AddObserver(DownloadListener listener) {
        // Duplicates, judged by equals, are ignored.
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void RemoveObserver(DownloadListener listener) {
        observers.remove(listener);
    }
}
