package com.dratator.dratator.widget;

import android.content.Context;

import com.dratator.dratator.activity.datacollect.MyDeviceInfoDialog;

/** The recording status dialog: MyDeviceInfoDialog (title, message, OK). */
public class MyDuocanStartStautesDialog extends MyDeviceInfoDialog {
    public MyDuocanStartStautesDialog(Context context, PayDialogListener listener) {
        super(context, listener);
    }
}
