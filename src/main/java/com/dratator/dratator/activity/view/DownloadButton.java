package com.dratator.dratator.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button that shows a download's state in its text.
 */
public class DownloadButton extends TextView {

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Last path segment of the url, without a query. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
