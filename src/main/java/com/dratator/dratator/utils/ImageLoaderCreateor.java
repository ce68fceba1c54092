/*
 * Lazily sets up the process-wide universal-image-loader the first time any caller asks for it. It
 * gives the loader default options that cache in memory and on disk, and returns the same loader
 * on every later call.
 */
package com.dratator.dratator.utils;

import com.dratator.dratator.Oranger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's universal-image-loader, initialised on first use with memory and disk caching.
 */
public class ImageLoaderCreateor {

    public static synchronized ImageLoader getUniversalIimageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // Being synchronized keeps two first callers from both initialising the loader.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            loader.init(new ImageLoaderConfiguration.Builder(Oranger.getInstance())
                    .defaultDisplayImageOptions(options).build());
        }
        return loader;
    }
}
