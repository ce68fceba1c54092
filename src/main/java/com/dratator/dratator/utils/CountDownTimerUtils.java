/*
 * Drives a resend countdown on a TextView. Each tick disables the view and shows the whole seconds
 * left; when the timer finishes, it shows the resend text and enables the view again. The
 * countdown begins when the inherited start() is called.
 */
package com.dratator.dratator.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.dratator.dratator.R;

/**
 * SMS code countdown on a button: disabled, showing the seconds left, until it may send again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates, so 59,500 ms left shows 59.
        mTextView.setText(mTextView.getContext().getString(R.string.count_down_seconds, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        mTextView.setText(R.string.count_down_again);
        mTextView.setEnabled(true);
    }
}
