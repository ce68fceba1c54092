package com.dratator.dratator.widget;

import android.widget.TextView;

import com.dratator.dratator.utils.CountDownTimerUtils;

/** The SMS countdown with the TextView given last. */
public class MyCount extends CountDownTimerUtils {
    public MyCount(long millisInFuture, long countDownInterval, TextView textView) {
        super(textView, millisInFuture, countDownInterval);
    }
}
