// Stand-in for Volley's Request (the app's customised Volley: UploadParam, getUploadParam() and method 9 = multipart upload).
package com.android.volley;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int UPLOAD = 9;
    }

    public static class UploadParam {
        public String fileKey;
        public String mime;
        public File uploadFile;

        @Override
        public String toString() {
            return fileKey + "=" + uploadFile;
        }
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public List<UploadParam> getUploadParam() {
        return null;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * The flag is only stored: this stub's queue never reads it and has no cache, unlike Volley,
     * which serves and stores such requests through its cache.
     */
    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
