package com.dratator.dratator.utils.download;

/**
 * Download failure with a code: 100003 network error, 100005 HTTP error, 100007 file error,
 * 100013 canceled.
 */
public class DownloadException extends Exception {
    public static final int NETWORK = 100003, HTTP = 100005, FILE = 100007, CANCELED = 100013;
    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
