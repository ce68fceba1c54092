/*
 * Forgot-login-password step one: it shows the stored user's mobile, asks the server to send a
 * verification code to it, and checks the code the user types. The send and next buttons both go
 * to onClick, and the code field's watcher enables next only at exactly 6 trimmed characters. When
 * checkVerifyCode succeeds, the same code goes to ResetFogetLoginPwdNewPwd as the "verifycode"
 * extra, which that screen sends with the new password. onClick uses the user and volley fields
 * that initData fills, and initData writes to the mobile view that findIDs looks up.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class ResetFogetLoginPwd extends BaseActivity {
    private TextView barTitle;
    private TextView barLeftText;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private EditText messageCodeEdit;
    private TextView sendCodeBtn;
    private TextView nextBtn;
    private TextView mobileText;
    /**
     * Stored user read from Preferences in initData; its mobile is both displayed and sent with
     * the code request.
     */
    private User user;
    /**
     * Volley wrapper obtained once in initData and reused for both the send and the check
     * requests.
     */
    private BaseVolley volley;


    @Override
    public void setContentView() {
        // The layout must be inflated before initActionBar, because it looks up the bar views with
        // findViewById.
        setContentView(R.layout.activity_reset_foget_login_pwd);
        initActionBar();
    }

    @Override
    public void findIDs() {
        sendCodeBtn = (TextView) findViewById(R.id.send_security_btn);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        mobileText = (TextView) findViewById(R.id.mobile_id);
        messageCodeEdit = (EditText) findViewById(R.id.message_security_code_edit);
        // The watcher reads the field itself rather than the Editable argument, and trims it, so
        // "123456 " counts as 6 and enables next while "12345" disables it.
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

        // The watcher reacts only to later edits, so this puts next into the disabled look at
        // startup when the field starts out empty.
        if (messageCodeEdit.getText().toString().trim() == null || messageCodeEdit.getText().toString().trim().equals("")) {
            nextBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
            nextBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        user = Preferences.getUserInfo();
        // The mobile is shown in full here, unlike ResetLoginPassword, which masks its middle
        // digits.
        mobileText.setText(user.mobile);
        volley = BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        sendCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_security_btn) {
            // Asks the server to send a code to the stored mobile; the reply arrives later in one
            // of the two callbacks below.
            volley.getVerifycode(user.mobile, "1", new BaseVolley.ResponseListener<verifycodeData>() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ResetFogetLoginPwd.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<verifycodeData> response) {
                    // A successful reply only writes a log line; the user sees the server's msg
                    // text only when the reply is not a success.
                    if (response != null && response.isSuccess()) {
                        Log.i("ResetFogetLoginPwd", "verify code received");
                    } else {
                        Toast.makeText(ResetFogetLoginPwd.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The countdown and the notice start as soon as the request is queued, before any
            // reply, so they also appear when the send later fails.
            new MyCount(60000, 1000, sendCodeBtn).start();
            showInfoNotify(R.string.already_send_sms_code);

        } else if (v.getId() == R.id.next_btn) {
            // The code is read when next is clicked; the watcher keeps next enabled only when that
            // trimmed text has 6 characters.
            volley.checkVerifyCode(messageCodeEdit.getText().toString().trim(), new BaseVolley.ResponseListener<User>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(ResetFogetLoginPwd.this, "重置密码失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<User> response) {
                    if (response.isSuccess()){
                        Intent intent = new Intent(ResetFogetLoginPwd.this,ResetFogetLoginPwdNewPwd.class);
                        // The extra is read from the field again when the reply arrives, so it
                        // holds whatever the field contains at that moment.
                        intent.putExtra("verifycode",messageCodeEdit.getText().toString().trim());
                        startActivity(intent);
                    }else {
                        Toast.makeText(ResetFogetLoginPwd.this,response.msg,Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Sets up the shared bar: a fixed title, a visible bottom line, and a left text that closes
     * the screen, with the left image hidden.
     */
    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeftText = (TextView) findViewById(R.id.bar_left_text);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barTitle.setText("重置登录密码");
        barBottomLine.setVisibility(View.VISIBLE);
        barLeftText.setText("关闭");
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
