package com.dratator.dratator.widget;

import android.app.AlertDialog;
import android.content.Context;

/** Confirm dialog with a title, a message and two buttons. */
public class MyDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
