/*
 * Holds the outcome of one download: the request's path, name, URL and extra bundle, plus an
 * optional exception. A response with no exception counts as a success.
 */
package com.dratator.dratator.utils.download;

import android.os.Bundle;

public class DownloadResponse {
    private String filePath;
    private String fileName;
    private String url;
    private Bundle mExtra = new Bundle();
    private DownloadException mException;


    public DownloadResponse(DownloadRequest request, DownloadException exception) {
        this.filePath = request.getFilePath();
        this.fileName = request.getFileName();
        this.url = request.getUrl();
        // Keeps the request's own bundle object rather than a copy, so later changes to the
        // request's bundle show up here.
        this.mExtra = request.getExtra();
        this.mException = exception;
    }

    public DownloadResponse(DownloadRequest request) {
        this(request, null);
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public Bundle getmExtra() {
        return mExtra;
    }

    public DownloadException getException() {
        return mException;
    }

    public boolean isSuccess() {
        return mException == null;
    }
}
