package com.dratator.dratator.widget;

import android.content.Context;

import com.dratator.dratator.activity.mycenter.PayPasswordDialog;

/**
 * The pay password pad of the withdraw screen; hands the entered password to its listener.
 */
public class TakeMoneyPayPwdDialog extends PayPasswordDialog {

    public interface OnPasswordInputFinish {
        void inputFinish(String psd);
    }

    public TakeMoneyPayPwdDialog(Context context) {
        super(context);
    }

    public void setOnFinishInput(final OnPasswordInputFinish listener) {
        super.setOnFinishInput(new PayPasswordDialog.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                listener.inputFinish(getStrPassword());
            }
        });
    }
}
