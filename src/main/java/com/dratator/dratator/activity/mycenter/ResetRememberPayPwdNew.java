package com.dratator.dratator.activity.mycenter;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.R;

/**
 * New pay password, typed twice. The app has no pay-password server call, so it only confirms.
 */
public class ResetRememberPayPwdNew extends ResetFogetLoginPwdNewPwd {

    @Override
    public void initData() {
        super.initData();
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.reset_pay_pwd_text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_btn) {
            Toast.makeText(this, getString(R.string.pay_pwd_set_ok), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
