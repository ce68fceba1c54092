// Stand-in for the customised Volley's toolbox.ImageLoader (only its ImageCache, keyed by URL).
package com.android.volley.toolbox;

public class ImageLoader {
    public interface ImageCache {
        DrawableWrap getDrawableWrap(String url);

        void putDrawableWrap(String url, DrawableWrap wrap);
    }
}
