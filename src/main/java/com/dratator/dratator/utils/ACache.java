/*
 * Makes sure an ACache folder exists inside the app's cache directory each time get is called, and
 * keeps its path.
 */
package com.dratator.dratator.utils;

import android.content.Context;

import java.io.File;

//磁盘缓存(缓存目录下的ACache)
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }
}
