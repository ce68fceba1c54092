package com.dratator.dratator.adapter.mycenter;

import android.content.Context;

/**
 * Rows of the 图文咨询 list: the same empty list as BingliShareAdapter, since the screen hands it no data.
 */
public class ImageWriteZiXunAdapter extends BingliShareAdapter {

    public ImageWriteZiXunAdapter(Context context) {
        super(context);
    }
}
