/*
 * Works like the login variant, but it keeps no user or volley fields and shows no mobile. Each
 * click reads Preferences and calls BaseVolley.getInstance on the spot. Only the message-code
 * field's watcher controls whether next is enabled, so before the first edit the button looks and
 * behaves as the layout defines it.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.data.verifycodeData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.widget.MyCount;

/**
 * Pay-password variant of the forgot flow. It reuses the login-password layout. Sending asks the
 * server for an SMS code to the stored mobile, as ResetFogetLoginPwd does, and next opens
 * ResetRememberPayPwdNew only once the server accepts the typed code.
 */
public class ResetFogetPayPwd extends BaseActivity {
    private TextView barTitle;
    private TextView barLeftText;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private EditText messageCodeEdit;
    private TextView sendCodeBtn;
    private TextView nextBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_reset_foget_login_pwd);
        initActionBar();
    }

    /**
     * Nothing is preloaded; onClick fetches the stored user and the Volley wrapper each time it
     * runs.
     */
    @Override
    public void initData() {
    }

    @Override
    public void findIDs() {
        sendCodeBtn = (TextView) findViewById(R.id.send_security_btn);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        messageCodeEdit = (EditText) findViewById(R.id.message_security_code_edit);
        // Next is enabled only when the trimmed code has exactly 6 characters; any other length
        // restores the grey background and disables it.
        messageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is only enabled for a 6-character code
                if (messageCodeEdit.getText().toString().trim()
                        .length() == 6) {
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg_ok));
                    nextBtn.setTextColor(getResources().getColor(R.color.color_white));
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                    nextBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
                    nextBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void setListener() {
        sendCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_security_btn) {
            // Requests a code for the stored mobile with the same arguments as the login variant.
            BaseVolley.getInstance(this).getVerifycode(Preferences.getUserInfo().mobile, "1", new BaseVolley.ResponseListener<verifycodeData>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ResetFogetPayPwd.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<verifycodeData> response) {
                    // Only a failed reply shows the server's msg; a successful reply is silent,
                    // with no notice like the one in ResetFogetLoginPwd.
                    if (!response.isSuccess()) {
                        Toast.makeText(ResetFogetPayPwd.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The countdown on the send button starts as soon as the request is queued, whatever
            // the reply turns out to be.
            new MyCount(60000, 1000, sendCodeBtn).start();
        } else if (v.getId() == R.id.next_btn) {
            // Sends the trimmed code for checking; a network error shows a fixed toast instead of
            // the error text.
            BaseVolley.getInstance(this).checkVerifyCode(messageCodeEdit.getText().toString().trim(), new BaseVolley.ResponseListener<User>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(ResetFogetPayPwd.this, "重置密码失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<User> response) {
                    if (response.isSuccess()) {
                        // The intent carries no extras, so ResetRememberPayPwdNew does not receive
                        // the typed code from this screen.
                        startActivity(new Intent(ResetFogetPayPwd.this, ResetRememberPayPwdNew.class));
                    } else {
                        Toast.makeText(ResetFogetPayPwd.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeftText = (TextView) findViewById(R.id.bar_left_text);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        // Title and close text come from string resources here rather than from literals.
        barTitle.setText(R.string.reset_pay_pwd_text);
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
