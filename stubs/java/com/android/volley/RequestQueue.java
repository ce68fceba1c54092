// Stand-in for Volley's RequestQueue: runs requests with HttpURLConnection on a small executor and
// delivers on the main looper. Form-encoded params; method 9 sends multipart/form-data.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(4);
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Starts the pool itself, so a request runs even if start() was never called, unlike Volley,
     * whose add only queues until start().
     */
    public synchronized <T> Request<T> add(final Request<T> request) {
        start();
        executor.execute(new Runnable() {
            public void run() {
                process(request);
            }
        });
        return request;
    }

    private <T> void process(final Request<T> request) {
        if (request.isCanceled()) return;
        Response<T> response;
        // Only VolleyError is caught, so a runtime exception from perform or parsing ends the task
        // and nothing is delivered; Volley's dispatcher wraps it in a VolleyError and delivers
        // that.
        try {
            // No cache is consulted and every request goes to the network, unlike Volley, which
            // serves shouldCache requests from its cache first.
            NetworkResponse networkResponse = perform(request);
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError e) {
            response = Response.error(e);
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            public void run() {
                if (request.isCanceled()) return;
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    private NetworkResponse perform(Request<?> request) throws VolleyError {
        while (true) {
            RetryPolicy policy = request.getRetryPolicy();
            try {
                return open(request, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                policy.retry(new TimeoutError());
            } catch (IOException e) {
                throw new NetworkError(e);
            }
        }
    }

    private NetworkResponse open(Request<?> request, int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setUseCaches(false);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        int method = request.getMethod();
        conn.setRequestMethod(method == Request.Method.UPLOAD ? "POST" : METHODS[method]);
        // DELETE gets a form body here too, and an empty body is written when there are no params;
        // Volley's HurlStack sends none for DELETE, or when there is no body.
        if (method != Request.Method.GET) {
            byte[] body;
            if (method == Request.Method.UPLOAD) {
                String boundary = "----volley" + System.nanoTime();
                body = multipart(request.getParams(), request.getUploadParam(), boundary);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            } else {
                body = form(request.getParams());
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        byte[] data = in == null ? new byte[0] : readAll(in);
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (h.getKey() != null) headers.put(h.getKey(), h.getValue().get(0));
        }
        conn.disconnect();
        NetworkResponse response = new NetworkResponse(status, data, headers);
        // 401 and 403 fail at once with no response attached; Volley's BasicNetwork retries them
        // under the retry policy and puts the response in the AuthFailureError.
        if (status == 401 || status == 403) throw new AuthFailureError();
        if (status < 200 || status > 299) throw new ServerError(response);
        return response;
    }

    private static byte[] form(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Null values are dropped silently, whereas Volley's encoder fails on them.
                if (p.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] multipart(Map<String, String> params, List<Request.UploadParam> files,
                                    String boundary) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() == null) continue;
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                        + "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (Request.UploadParam f : files) {
                String mime = f.mime == null ? "application/octet-stream" : f.mime;
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.fileKey
                        + "\"; filename=\"" + f.uploadFile.getName() + "\"\r\nContent-Type: " + mime
                        + "\r\n\r\n").getBytes("UTF-8"));
                out.write(Files.readAllBytes(f.uploadFile.toPath()));
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
