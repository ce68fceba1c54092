/*
 * Tracks requests in two places: mWaitQueue, a list guarded by its own lock that holds every added
 * request until finished is called, used for duplicate checks, lookup and cancel; and the
 * subclass's blocking queue, which the dispatcher consumes. add puts a request in both, and
 * DownloadRequest.finished takes it back out of the list.
 */
package com.dratator.dratator.utils.download;

import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;

public abstract class DownloadRequestQueue {
    private LinkedList<DownloadRequest> mWaitQueue = new LinkedList<DownloadRequest>();
    private BlockingQueue<DownloadRequest> mDownloadQueue;
    private DownloadDispatcher mDispatcher;

    public DownloadRequestQueue(Delivery delivery, int dispatcherCount) {
        // Called from the constructor, before any subclass field initialisers have run, so an
        // implementation must not rely on its own instance fields.
        mDownloadQueue = getDownloadQueue();
        mDispatcher = new DownloadDispatcher(mDownloadQueue, delivery, dispatcherCount);
    }

    public void add(DownloadRequest request) {
        synchronized (mWaitQueue) {
            // Duplicates are found through DownloadRequest.equals, that is, the same file name,
            // path and URL.
            if (mWaitQueue.contains(request)) {
                return;
            }
            request.setDownloadQueue(this);
            request.setDownloadExecuteStatus(DownloadRequest.STATUS_PENDING);
            // 1001: waiting event
            request.onDownloadEvent(1001);
            mWaitQueue.offer(request);
        }
        // Happens after the request is tracked and has received the waiting event, so any request
        // the dispatcher takes is already in mWaitQueue.
        mDownloadQueue.add(request);
    }

    public void shutDown() {
        // The dispatcher is stopped first, then every tracked request is flagged canceled and the
        // list emptied; the nested lock in cancelAll is reentrant.
        mDispatcher.quit();
        synchronized (mWaitQueue) {
            cancelAll();
            mWaitQueue.clear();
        }
    }

    public void cancel(String url) {
        synchronized (mWaitQueue) {
            for (DownloadRequest r : mWaitQueue) {
                // Only the first matching request is canceled.
                if (r.getUrl().equals(url)) {
                    r.cancel();
                    break;
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (mWaitQueue) {
            for (DownloadRequest r : mWaitQueue) {
                r.cancel();
            }
        }
    }

    /**
     * True for any request added and not yet finished, including ones still waiting to start.
     */
    public boolean isDownloading(DownloadRequest request) {
        synchronized (mWaitQueue) {
            return mWaitQueue.contains(request);
        }
    }

    public DownloadRequest getRequestByUrl(String url) {
        synchronized (mWaitQueue) {
            for (DownloadRequest r : mWaitQueue) {
                if (r.getUrl().equals(url)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Update mobile download setting
     */
    public void updateMobileDownloadSetting(boolean enable) {
        synchronized (mWaitQueue) {
            for (DownloadRequest r : mWaitQueue) {
                r.setAllowMobileDownload(enable);
            }
        }
    }

    void finished(DownloadRequest req) {
        synchronized (mWaitQueue) {
            mWaitQueue.remove(req);
        }
    }

    protected abstract BlockingQueue<DownloadRequest> getDownloadQueue();

}
