// Stand-in for Volley's DefaultRetryPolicy: timeout per attempt, retries, timeout grown by the backoff factor.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeoutMs;
    private int retries;
    private final int maxRetries;
    private final float backoff;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        timeoutMs = initialTimeoutMs;
        maxRetries = maxNumRetries;
        backoff = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return timeoutMs;
    }

    public int getCurrentRetryCount() {
        return retries;
    }

    public void retry(VolleyError error) throws VolleyError {
        retries++;
        timeoutMs += (int) (timeoutMs * backoff);
        if (retries > maxRetries) {
            throw error;
        }
    }
}
