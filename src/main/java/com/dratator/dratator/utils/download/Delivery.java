/*
 * Moves download callbacks from worker threads onto the main thread. Each post wraps one call on
 * the request in a Runnable for a main-looper Handler, so listeners run in posting order and may
 * touch views.
 */
package com.dratator.dratator.utils.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands download progress, results and errors to the requests' listeners on the main thread.
 */
public class Delivery {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void postProcess(final DownloadRequest request, final long bytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // bytes is the running total written so far, posted after every chunk that is
                // read.
                request.onDownloadProcess(bytes);
            }
        });
    }

    void postSuccess(final DownloadRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverDownloadSuccessResponse(new DownloadResponse(request));
            }
        });
    }

    void postError(final DownloadRequest request, final DownloadException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverDownloadError(e);
            }
        });
    }
}
