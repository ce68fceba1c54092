// Stand-in for Volley's VolleyError (the app's customised Volley: VolleyError(int) and getErrorCode()).
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private int errorCode;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(int errorCode) {
        networkResponse = null;
        this.errorCode = errorCode;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
        if (response != null) errorCode = response.statusCode;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
