/*
 * Wraps a Volley request queue to send GET, POST, PUT, DELETE and multipart upload requests that
 * share one header set and a retry policy per method. Each perform method checks connectivity,
 * builds a SimpleRequest through the matching gen method, wraps the caller's listener in
 * CancelListener, records the request in mCacheRequest under its URL, and enqueues it.
 * CancelListener drops that entry when a response or error arrives, so cancel(url) reaches only
 * requests still pending. GetCacheTask reads a saved Result from disk on a background thread and
 * delivers it through the same listener type.
 */
package com.dratator.dratator.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dratator.dratator.LocalConfig;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.data.PackageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.SerializableDiskCache;
import com.dratator.dratator.utils.Utils;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseApi {
    private Context mContext;
    private static final String TAG = "API";
    protected RequestQueue mRequestQueue;
    /**
     * In-flight requests keyed by URL; a second request to the same URL replaces the first entry,
     * so cancel reaches only the later one.
     */
    private HashMap<String, Request<?>> mCacheRequest = new HashMap<String, Request<?>>();
    /**
     * GET waits 7000 ms per attempt with one retry; POST, PUT and DELETE wait 12000 ms with one
     * retry.
     */
    private static final int GET_TIMEOUT_MS = 7 * 1000;
    private static final int GET_MAX_RETRIES = 1;
    private static final int POST_TIMEOUT_MS = 12 * 1000;
    private static final int POST_MAX_RETRIES = 1;

    /**
     * Uploads use 20000 ms, two retries and a backoff multiplier of 2.
     */
    private static final int TIMEOUT_MS = 20 * 1000;
    private static final int MAX_RETRIES = 2;
    private static final float BACKOFF_MULT = 2f;
    private static final float REQUEST_BACKOFF_MULT = 1F;

    /**
     * Both the context and the queue come from the application-wide Oranger.S_CONTEXT.
     */
    public BaseApi() {
        mContext = Oranger.S_CONTEXT.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(Oranger.S_CONTEXT);
        mRequestQueue.start();
    }

    /**
     * The flag picks an HttpClient-based stack for the queue instead of the default one.
     */
    public BaseApi(boolean useHttpClientStack) {
        mContext = Oranger.S_CONTEXT.getApplicationContext();
        if (useHttpClientStack) {
            mRequestQueue = Volley.newRequestQueueByHttpClientStack(Oranger.S_CONTEXT);
        } else {
            mRequestQueue = Volley.newRequestQueue(Oranger.S_CONTEXT);
        }
        mRequestQueue.start();
    }

    /**
     * Only mContext uses the given context; the queue is still built from Oranger.S_CONTEXT.
     */
    public BaseApi(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(Oranger.S_CONTEXT);
        mRequestQueue.start();
    }

    public boolean validateUser(User user) {
        // validtime is compared in whole seconds, e.g. now = 1000 gives valid for validtime 1000
        // and invalid for 999.
        long now = System.currentTimeMillis() / 1000;
        boolean valid = user != null && !TextUtils.isEmpty(user.oauth_token) && !TextUtils.isEmpty(user.oauth_token_secret) && user.validtime >= now;
        return valid;
    }

    protected Map<String, String> genDefaultHeaders() {
        // The country code is used, not the language: CN, TW and US map to "zh-cn", "zh-tw" and
        // "en", and any other country such as GB is sent unchanged as "GB".
        Locale locale = mContext.getResources().getConfiguration().locale;
        String lan = locale.getCountry();
        PackageData packageData = LocalConfig.getPackageInfo();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; text/html; charset=UTF-8");
        // Every request carries this same fixed key value.
        headers.put("API-KEY", "YOUR_API_KEY");
        headers.put("API-OS", "Android");
        headers.put("API-OS-MODEL", Build.MODEL);
        String language = lan;
        if ("CN".equals(lan)) {
            language = "zh-cn";
        }
        if ("TW".equals(lan)) {
            language = "zh-tw";
        }
        if ("US".equals(lan)) {
            language = "en";
        }
        headers.put("LANGUAGE", language);
        headers.put("API-OS-SDK", Build.VERSION.SDK_INT + "");
        headers.put("API-OS-RELEASE", Build.VERSION.RELEASE);
        // Package headers are added only when package info could be read.
        if (packageData != null) {
            headers.put("API-PACKAGE-NAME", packageData.getPackageName());
            headers.put("API-VERSION-NAME", packageData.getVersionName());
            headers.put("API-VERSION-CODE", packageData.getVersionCode() + "");
            headers.put("API-INSTALL-TIME", packageData.getFirstInstallTime() + "");
            headers.put("API-UPDATE-TIME", packageData.getLastUpdateTime() + "");
        }
        return headers;
    }

    protected <T> SimpleRequest<T> genGetRequest(String url, Class<? extends T> cls, ResponseListener<T> responseListener) {
        Map<String, String> getHeader = genDefaultHeaders();
        // The same listener object serves as both the success and the error callback, since
        // ResponseListener extends both interfaces; the tag lets Volley's cancelAll target GET
        // requests as a group.
        SimpleRequest<T> lor = new SimpleRequest<T>(Request.Method.GET, url, ((Map) (getHeader)), responseListener, responseListener, cls);
        lor.setTag("SimpleRequest");
        lor.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, GET_MAX_RETRIES, 1.0F));
        return lor;
    }

    protected <T> SimpleRequest<T> genPostRequest(String url, Class<? extends T> cls, Map<String, String> params, ResponseListener<T> respnseListener) {
        Map<String, String> getHeader = genDefaultHeaders();
        SimpleRequest<T> lor = new SimpleRequest<T>(Request.Method.POST, url, ((Map) (getHeader)), ((Map) (params)), respnseListener, respnseListener, cls);
        lor.setRetryPolicy(new DefaultRetryPolicy(POST_TIMEOUT_MS, POST_MAX_RETRIES, 1.0F));
        return lor;
    }

    protected <T> SimpleRequest<T> genDeleteRequest(String url, Class<? extends T> cls, Map<String, String> params, ResponseListener<T> respnseListener) {
        Map<String, String> getHeader = genDefaultHeaders();
        SimpleRequest<T> lor = new SimpleRequest<T>(Request.Method.DELETE, url, ((Map) (getHeader)), ((Map) (params)), respnseListener, respnseListener, cls);
        lor.setRetryPolicy(new DefaultRetryPolicy(POST_TIMEOUT_MS, POST_MAX_RETRIES, 1.0F));
        return lor;
    }

    protected <T> SimpleRequest<T> genPutRequest(String url, Class<? extends T> cls, Map<String, String> params, ResponseListener<T> respnseListener) {
        Map<String, String> getHeader = genDefaultHeaders();
        SimpleRequest<T> lor = new SimpleRequest<T>(Request.Method.PUT, url, ((Map) (getHeader)), ((Map) (params)), respnseListener, respnseListener, cls);
        lor.setRetryPolicy(new DefaultRetryPolicy(POST_TIMEOUT_MS, POST_MAX_RETRIES, 1.0F));
        return lor;
    }

    protected <T> SimpleRequest<T> genUploadRequest(String url, Class<? extends T> cls, List<Request.UploadParam> uploadPlist, Map<String, String> params, ResponseListener<T> respnseListener) {
        Map<String, String> getHeader = genDefaultHeaders();
        // 9 is the upload request method
        SimpleRequest<T> lor = new SimpleRequest<T>(9, url, ((Map) (getHeader)), uploadPlist, params, respnseListener, respnseListener, cls);
        // Uploads get a longer timeout and more retries than the other methods, and they are the
        // only ones given a backoff multiplier above 1.
        lor.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
        return lor;
    }

    protected <T> void performGetRequest(String url, ResponseListener<T> requestListener, Class<? extends T> cls) {
        // When offline, the caller's own listener gets VolleyError(404) at once, bypassing
        // CancelListener, so nothing is recorded in the map and no toast is shown.
        if (mContext != null && !Utils.isNetworkConnected(mContext)) {
            requestListener.onErrorResponse(new VolleyError(404));
        } else {
            try {
                Logger.t(TAG, 1).d("get request url " + url);
                SimpleRequest<T> lor;
                lor = genGetRequest(url, cls, new CancelListener<T>(url, requestListener));
                // The response is neither stored in nor served from Volley's HTTP cache.
                lor.setShouldCache(false);
                // Recorded before queueing so cancel(url) can find it while the request is
                // pending.
                mCacheRequest.put(url, lor);
                mRequestQueue.add(lor);
            } catch (Exception e) {
                // Any exception while building or queueing reports a 400 error, and the request is
                // not sent.
                requestListener.onErrorResponse(new VolleyError(400));
            }

        }
    }

    /**
     * Unlike the other perform methods, POST is public and callable outside subclasses.
     */
    public <T> void performPostRequest(String url, Map<String, String> params, ResponseListener<T> requestListener, Class<? extends T> cls) {
        if (mContext != null && !Utils.isNetworkConnected(mContext)) {
            requestListener.onErrorResponse(new VolleyError(404));
        } else {
            try {
                Logger.t(TAG, 1).d("post request url %s\r\npost params %s", url, params);
                SimpleRequest<T> lor = genPostRequest(url, cls, params, new CancelListener<T>(url, requestListener));
                mCacheRequest.put(url, lor);
                lor.setShouldCache(false);
                mRequestQueue.add(lor);
            } catch (Exception e) {
                requestListener.onErrorResponse(new VolleyError(400));
            }

        }
    }

    protected <T> void performDeleteRequest(String url, Map<String, String> params, ResponseListener<T> requestListener, Class<? extends T> cls) {
        if (mContext != null && !Utils.isNetworkConnected(mContext)) {
            requestListener.onErrorResponse(new VolleyError(404));
        } else {
            try {
                Logger.t(TAG, 1).d("delete request url %s\r\ndelete params %s", url, params);
                SimpleRequest<T> lor = genDeleteRequest(url, cls, params, new CancelListener<T>(url, requestListener));
                mCacheRequest.put(url, lor);
                lor.setShouldCache(false);
                mRequestQueue.add(lor);
            } catch (Exception e) {
                requestListener.onErrorResponse(new VolleyError(400));
            }

        }
    }

    protected <T> void performPutRequest(String url, Map<String, String> params, ResponseListener<T> requestListener, Class<? extends T> cls) {
        if (mContext != null && !Utils.isNetworkConnected(mContext)) {
            requestListener.onErrorResponse(new VolleyError(404));
        } else {
            try {
                Logger.t(TAG, 1).d("post request url %s\r\npost params %s", url, params);
                SimpleRequest<T> lor = genPutRequest(url, cls, params, new CancelListener<T>(url, requestListener));
                mCacheRequest.put(url, lor);
                lor.setShouldCache(false);
                mRequestQueue.add(lor);
            } catch (Exception e) {
                requestListener.onErrorResponse(new VolleyError(400));
            }

        }
    }

    /**
     * The single upload parameter is wrapped in an immutable one-element list and handled by the
     * list overload.
     */
    protected <T> void performUploadRequest(String url, Request.UploadParam certParam, Map<String, String> params, ResponseListener<T> requestListener, Class<? extends T> cls) {
        performUploadRequest(url, Collections.singletonList(certParam), params, requestListener, cls);
    }

    protected <T> void performUploadRequest(String url, List<Request.UploadParam> certParam, Map<String, String> params, ResponseListener<T> requestListener, Class<? extends T> cls) {
        if (mContext != null && !Utils.isNetworkConnected(mContext)) {
            requestListener.onErrorResponse(new VolleyError(404));
        } else {
            try {
                Logger.t(TAG, 1).d("post request url %s\r\npost params %s\r\nupload params %s", url, params, certParam);
                SimpleRequest<T> lor = genUploadRequest(url, cls, certParam, params, new CancelListener<T>(url, requestListener));
                mCacheRequest.put(url, lor);
                lor.setShouldCache(false);
                mRequestQueue.add(lor);
            } catch (Exception e) {
                requestListener.onErrorResponse(new VolleyError(400));
            }

        }
    }

    /**
     * Stops the queue's dispatchers; this class has no method to start it again.
     */
    public void stop() {
        mRequestQueue.stop();
    }

    /**
     * Does nothing if the URL has no entry, i.e. it was never sent or has already completed.
     */
    protected void cancel(String url) {
        Request<?> req = mCacheRequest.get(url);
        if (req != null) {
            req.cancel();
        }
    }

    /**
     * Sits between Volley and the caller's listener so that each completed request is dropped from
     * mCacheRequest.
     */
    private class CancelListener<T> implements ResponseListener<T> {

        private final String url;
        private final ResponseListener<T> listener;

        public CancelListener(String url, ResponseListener<T> listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResponse(Result<T> response) {
            Logger.t(TAG, 1).d("onResponse: %d %s - %s", response.serverCode, response.api, response.msg);
            // Removed before forwarding, so a request the listener starts for the same URL stays
            // tracked instead of being removed right after.
            mCacheRequest.remove(url);
            if (listener != null) {
                listener.onResponse(response);
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.t(TAG, 6).e(error,"onErrorResponse");
            mCacheRequest.remove(url);
            if (listener != null) {
                listener.onErrorResponse(error);
            }
            // The toast appears only if the device is offline when the error arrives; a timeout
            // while connected shows none.
            if (!Utils.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, "没有连接网络", Toast.LENGTH_SHORT).show();
            }


        }

    }

    /**
     * The read result is cast without a check, so the listener receives whatever object was stored
     * under cacheName.
     */
    protected class GetCacheTask<T> extends AsyncTask<Void, Void, Result<T>> {

        private final ResponseListener<T> mListener;
        private final String cacheName;

        public GetCacheTask(String cacheName, ResponseListener<T> mListener) {
            super();
            this.cacheName = cacheName;
            this.mListener = mListener;
        }

        @Override
        protected Result<T> doInBackground(Void... params) {
            Result<T> result = (Result<T>) SerializableDiskCache.readObject(cacheName, Oranger.S_CONTEXT);
            return result;
        }

        @Override
        protected void onPostExecute(Result<T> result) {
            // onPostExecute runs on the main thread, so the listener can update the UI directly.
            if (null != mListener) {
                mListener.onResponse(result);
            }
        }

    }

    /**
     * Combines the success and error callbacks so one object can be passed as both arguments to a
     * SimpleRequest.
     */
    public interface ResponseListener<T> extends Response.Listener<Result<T>>, Response.ErrorListener {

    }
}
