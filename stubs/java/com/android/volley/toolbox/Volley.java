// Stand-in for Volley's toolbox.Volley (with the customised newRequestQueueByHttpClientStack).
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    /**
     * The context is ignored and no disk cache is made, unlike Volley, which caches under the
     * app's cache directory.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueueByHttpClientStack(Context context) {
        return newRequestQueue(context);
    }
}
