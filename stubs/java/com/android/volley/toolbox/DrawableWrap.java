// Stand-in for the customised Volley's toolbox.DrawableWrap: a cached image's bitmap.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class DrawableWrap {
    private final Bitmap bitmap;

    public DrawableWrap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
