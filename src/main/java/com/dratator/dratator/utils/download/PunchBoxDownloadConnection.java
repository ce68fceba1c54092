package com.dratator.dratator.utils.download;

import android.content.Context;

/**
 * The download connection used by requests.
 */
public class PunchBoxDownloadConnection extends HttpConnection {
    private final Context context;

    public PunchBoxDownloadConnection(Context context) {
        this.context = context;
    }
}
