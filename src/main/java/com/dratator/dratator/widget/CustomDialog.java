package com.dratator.dratator.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog showing the given layout with the given theme.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
