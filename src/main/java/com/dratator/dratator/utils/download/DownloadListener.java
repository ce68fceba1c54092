/*
 * Callbacks for progress, completion, events and errors; DownloadManager's dispatch listener
 * relays each call to every registered observer.
 */
package com.dratator.dratator.utils.download;

public interface DownloadListener {
    void onProcess(DownloadRequest downloadRequest, long total, long responseLength);

    void onDownloadComplete(DownloadResponse downloadResponse);

    void onDownloadEvent(DownloadRequest downloadRequest, int event);

    void onDeownloadError(DownloadRequest downloadRequest, DownloadException exception);
}
