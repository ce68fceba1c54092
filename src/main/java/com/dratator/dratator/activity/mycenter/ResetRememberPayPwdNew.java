package com.dratator.dratator.activity.mycenter;

import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.R;
import com.dratator.dratator.utils.Preferences;

/**
 * New pay password, typed twice. The app has no pay-password server call, so it is kept in
 * Preferences, where TakeMoneyActivity reads it.
 */
public class ResetRememberPayPwdNew extends ResetFogetLoginPwdNewPwd {

    @Override
    public void initData() {
        super.initData();
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.reset_pay_pwd_text);
    }

    @Override
    protected void submit(String password) {
        Preferences.savePayPassword(password);
        Toast.makeText(this, getString(R.string.pay_pwd_set_ok), Toast.LENGTH_SHORT).show();
        finish();
    }
}
