package com.dratator.dratator.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow of the report centre's custom date range.
 */
public class MyPopWindow extends PopupWindow {

    public MyPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
