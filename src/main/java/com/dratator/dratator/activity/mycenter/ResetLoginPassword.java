/*
 * Reads which password is being reset from the ChangePassWord.IS_LOGIN_PWD extra, which defaults
 * to true. initData uses that flag to relabel the two option rows and the heading, and then copies
 * the heading into the bar title. onClick uses the same flag to pick one of four target screens.
 * The bar title set in initActionBar during setContentView is replaced once initData runs.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;

/**
 * Entry screen for changing the login password, or the pay password when ChangePassWord.IS_LOGIN_PWD
 * is false. It shows the masked mobile number and branches to
 * the remember-password or forgot-password flow.
 */
public class ResetLoginPassword extends BaseActivity {
    private TextView barTitle;
    private TextView barLeftText;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private View rememberPwd;
    private View fogetPwd;
    private TextView rememberPwdText;
    private TextView fogetPwdText;
    private TextView resetPwdText;
    private TextView mobileText;
    /**
     * True for the login password and false for the pay password; read once in initData and used
     * again in every onClick.
     */
    private boolean isLoginPwd;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_reset_login_password);
        initActionBar();
    }

    @Override
    public void findIDs() {
        rememberPwd = findViewById(R.id.remember_password);
        fogetPwd = findViewById(R.id.foget_password);
        rememberPwdText = (TextView) findViewById(R.id.remenber_pwd_text);
        fogetPwdText = (TextView) findViewById(R.id.foget_pwd_text);
        resetPwdText = (TextView) findViewById(R.id.reset_pwd_text);
        mobileText = (TextView) findViewById(R.id.mobile_id);
    }

    @Override
    public void initData() {
        User user  = Preferences.getUserInfo();
        String mobile = user.mobile;
        // A blank mobile leaves the mobile view as the layout defines it.
        if (StringUtils.isNotEmptyWithTrim(mobile)) {
            // Mask the middle digits of the mobile number
            if (mobile.length() > 7) {
                // Keeps the first 3 and everything from index 7 onward: "12345678901" becomes
                // "123****8901", and "12345678" becomes "123****8". Numbers of 7 or fewer
                // characters are shown unmasked.
                String strMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                mobileText.setText(getResources().getString(R.string.zhengzai_wei) + strMobile);
            } else {
                mobileText.setText(getResources().getString(R.string.zhengzai_wei) + mobile);
            }
        }

        // Without the extra the screen behaves as the login-password variant.
        isLoginPwd = getIntent().getBooleanExtra(ChangePassWord.IS_LOGIN_PWD, true);
        rememberPwdText.setText(getResources().getString(isLoginPwd ? R.string.remember_login_pwd : R.string.remember_pay_pwd));
        fogetPwdText.setText(getResources().getString(isLoginPwd ? R.string.foget_login_pwd : R.string.foget_pay_pwd));
        resetPwdText.setText(getResources().getString(isLoginPwd ? R.string.reset_login_pwd_text : R.string.reset_pay_pwd_text));
        // The bar shows the same text as the heading, replacing the title set in initActionBar.
        barTitle.setText(resetPwdText.getText());
    }

    @Override
    public void setListener() {
        rememberPwd.setOnClickListener(this);
        fogetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setListener registers only the two rows here, so one of the two branches sets the target
        // class before startActivity.
        Intent intent = new Intent();
        if (v.getId() == R.id.remember_password) {
            intent.setClass(this, isLoginPwd ? ResetRememberLoginPwd.class : ResetRememberPayPwdNew.class);
        } else if (v.getId() == R.id.foget_password) {
            intent.setClass(this, isLoginPwd ? ResetFogetLoginPwd.class : ResetFogetPayPwd.class);
        }
        startActivity(intent);
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeftText = (TextView) findViewById(R.id.bar_left_text);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        // Initial title only; initData overwrites it with the login or pay wording.
        barTitle.setText(getResources().getString(R.string.reset_login_pwd_text));
        barBottomLine.setVisibility(View.VISIBLE);
        barLeftText.setText(getResources().getString(R.string.colse));
        barLeftText.setVisibility(View.VISIBLE);
        barLeftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barLeftImage.setVisibility(View.GONE);
    }
}
