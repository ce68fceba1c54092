package com.dratator.dratator.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Image loading for screens that may already be gone, done with universal-image-loader.
 */
public class GlideLoadUtils {
    private static GlideLoadUtils instance;
    private final DisplayImageOptions circle = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    public static synchronized GlideLoadUtils getInstance() {
        if (instance == null) {
            instance = new GlideLoadUtils();
        }
        return instance;
    }

    /** Loads url into imageView cut to a circle, unless the activity is finishing. */
    public void glideCircleLoad(Activity activity, String url, ImageView imageView) {
        if (activity == null || activity.isFinishing()) return;
        ImageLoaderCreateor.getUniversalIimageLoader().displayImage(url, imageView, circle);
    }
}
