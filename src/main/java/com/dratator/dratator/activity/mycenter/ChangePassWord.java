/*
 * Menu screen with two entries, change login password and change pay password, and both open
 * ResetLoginPassword. The pay entry adds IS_LOGIN_PWD set to false, while the login entry sends no
 * extra, so the opened screen gets whatever default it reads for that key. onClick relies on
 * setListener having attached both entry views.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;

public class ChangePassWord extends BaseActivity {
    /**
     * Intent extra key telling the opened screen which password is being changed; only the pay
     * entry sets it.
     */
    public static final String IS_LOGIN_PWD = "is_login_pwd";
    private ImageView barLeftImage;
    private TextView barTitle;
    private ImageView barBottomLine;
    private View changeLoginPassword;
    private View changePayPassword;

    @Override
    public void setContentView() {
        setContentView(R.layout.acitivty_change_password);
        initActionBar();
    }

    @Override
    public void findIDs() {
        changeLoginPassword = findViewById(R.id.change_login_password);
        changePayPassword = findViewById(R.id.change_pay_password);
    }

    @Override
    public void initData() {}

    @Override
    public void setListener() {
        changeLoginPassword.setOnClickListener(this);
        changePayPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two entry views are registered with this listener, so one of the branches below
        // sets the target class.
        Intent intent = new Intent();
        if (v.getId() == R.id.change_login_password) {
            intent.setClass(this, ResetLoginPassword.class);
        } else if (v.getId() == R.id.change_pay_password) {
            intent.setClass(this, ResetLoginPassword.class);
            // false marks the pay-password case; the login case leaves the key absent.
            intent.putExtra(IS_LOGIN_PWD, false);
        }
        startActivity(intent);
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barTitle.setText(getResources().getString(R.string.change_pwd));
        barBottomLine.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
