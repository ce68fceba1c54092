/*
 * Starts count daemon threads that all take from one shared blocking queue. Each request is
 * downloaded, then success is posted and finished() is called. On a DownloadException the request
 * either goes back into the queue for another attempt, or the error is posted and the request
 * finished. quit() stops the loops by setting a flag and interrupting the threads.
 */
package com.dratator.dratator.utils.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Worker threads that take requests from the queue and write them to their files, resuming a
 * partial file with a Range request.
 */
public class DownloadDispatcher {
    private final BlockingQueue<DownloadRequest> queue;
    private final Delivery delivery;
    private final List<Thread> threads = new ArrayList<>();
    private final HttpConnection connection = new HttpConnection();
    /**
     * volatile, so every worker sees the flag that quit() sets from another thread.
     */
    private volatile boolean quit;

    public DownloadDispatcher(BlockingQueue<DownloadRequest> queue, Delivery delivery, int count) {
        this.queue = queue;
        this.delivery = delivery;
        for (int i = 0; i < count; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "download-" + i);
            t.setDaemon(true);
            threads.add(t);
            t.start();
        }
    }

    public void quit() {
        quit = true;
        for (Thread t : threads) {
            // The interrupt wakes threads blocked in take(); a thread inside download() finishes
            // that request before it sees the flag.
            t.interrupt();
        }
    }

    private void loop() {
        while (!quit) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                download(request);
                delivery.postSuccess(request);
                request.finished();
            } catch (DownloadException e) {
                // A cancel is never retried. Other codes go back into the same queue only when the
                // request says it may retry.
                if (e.getErrorCode() != DownloadException.CANCELED && request.canRetryDownload(e.getErrorCode())) {
                    queue.offer(request);
                } else {
                    delivery.postError(request, e);
                    request.finished();
                }
            }
        }
    }

    private void download(DownloadRequest request) throws DownloadException {
        if (request.isCancel()) {
            throw new DownloadException(DownloadException.CANCELED, "canceled");
        }
        request.setDownloadExecuteStatus(DownloadRequest.STATUS_DOWNLOADING);
        request.setDownloadStatus(DownloadRequest.STATUS_DOWNLOADING);
        String name = request.getFileName();
        // A name that already starts with the target directory is taken as a full path.
        File file = name.startsWith(request.getFilePath()) ? new File(name) : new File(request.getFilePath(), name);
        long total = request.getFileLength();
        // A download resumes only when the size is known and the file is shorter. Total 1000 with
        // 400 bytes on disk asks for bytes=400-; a missing, complete or oversized file starts at
        // 0.
        long done = file.exists() && total > 0 && file.length() < total ? file.length() : 0;
        HttpURLConnection conn = connection.open(request.getUrl(), done);
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // A 200 reply carries the whole body, so the offset is dropped. setLength then cuts
            // the file to the offset, removing any old bytes past it.
            if (conn.getResponseCode() != 206) {
                done = 0;
            }
            out.setLength(done);
            out.seek(done);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (request.isCancel()) {
                    throw new DownloadException(DownloadException.CANCELED, "canceled");
                }
                out.write(buf, 0, n);
                done += n;
                delivery.postProcess(request, done);
            }
        } catch (IOException e) {
            // The cancel exception is not an IOException and passes straight through. Any
            // IOException from the stream or the file gets the FILE code.
            throw new DownloadException(DownloadException.FILE, e.toString());
        } finally {
            conn.disconnect();
        }
    }
}
