/*
 * Runs the password-recovery screen: the user types a phone number, asks the server for an SMS
 * verification code, then enters that code and a new password twice and submits them to the reset
 * API. findIDs must assign the views before setListener and onClick use them, and initData must
 * set volley before any request goes out. onClick sends the code button to getCode and the confirm
 * button to prepareReset, which checks every field locally before calling resetPassWord. Both
 * password fields accept only the characters returned by getStringData.
 */
package com.dratator.dratator.activity.mycenter;

import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.verifycodeData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.CountDownTimerUtils;
import com.dratator.dratator.utils.ErrorCodeConvert;
import com.dratator.dratator.utils.StringUtils;

public class FogetPassword extends BaseActivity {

    private BaseVolley volley;
    private TextView title, get_security_code, tv_sure;
    private ImageView leftBtn;
    private ImageView barBottomLine;
    private EditText pwdEdit, phone_edit, input_security_code,ok_new_password_edit,new_password_edit;
    /**
     * Countdown length for the code button: 2 * 60 * 1000 = 120000 ms, which with the 1000 ms tick
     * used in getCode gives 120 one-second steps.
     */
    private static final int VER_TIME_LIMIT = 2 * 60 * 1000;
    /**
     * Set from the server's reply in getCode.
     */
    private String code;

    @Override
    public void setContentView() {
        // The layout is inflated first because initActionBar looks up the bar views inside it.
        setContentView(R.layout.activity_foget_password);
        initActionBar();
    }

    @Override
    public void findIDs() {
        get_security_code = (TextView) findViewById(R.id.get_security_code);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        ok_new_password_edit = (EditText) findViewById(R.id.ok_new_password_edit);
        new_password_edit = (EditText) findViewById(R.id.new_password_edit);
        input_security_code = (EditText) findViewById(R.id.input_security_code);
        // A DigitsKeyListener subclass that limits typed characters to the set from getStringData
        // while reporting a text-password input type, so the keyboard offers letters rather than a
        // digit pad and the input is treated as a password.
        new_password_edit.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                // The accepted set is rebuilt from getStringData on every call rather than cached.
                String PASSWORD_CHARS = getStringData();
                char[] acceptedchars = PASSWORD_CHARS.toCharArray();
                return acceptedchars;
            }
        });

        // The confirm field gets the same filter, so both fields accept the same characters and
        // can hold matching text.
        ok_new_password_edit.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                String PASSWORD_CHARS = getStringData();
                char[] acceptedchars = PASSWORD_CHARS.toCharArray();
                return acceptedchars;
            }
        });

    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        // Both clickable views route to this activity's onClick, which switches on the view id.
        get_security_code.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.get_security_code:
                // A blank or whitespace-only number gets a toast; a non-blank number that fails
                // is5EmptyString gets an inline error instead; only a number passing both checks
                // triggers getCode.
                if (StringUtils.isNotEmptyWithTrim(phone_edit.getText().toString())) {
                    if (StringUtils.is5EmptyString(phone_edit.getText().toString())) {
                        getCode();
                    } else {
                        phone_edit.setError(getErrorStringSpanable(getString(R.string.username_error)));
                    }
                } else {
                    Toast.makeText(FogetPassword.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_sure:
                prepareReset();
                break;
        }
    }

    private void getCode() {
        // Sends the trimmed phone number. On a successful reply the code button is handed to a
        // countdown of VER_TIME_LIMIT ticking every second, and an info notice is shown; a reply
        // that is null or not successful shows nothing.
        volley.getVerifycode(phone_edit.getText().toString().trim(), "1", new BaseVolley.ResponseListener<verifycodeData>() {
            @Override
            public void onResponse(Result<verifycodeData> response) {
                if (response != null && response.isSuccess()) {
                    code = response.data.code;
                    new CountDownTimerUtils(get_security_code, VER_TIME_LIMIT, 1000).start();
                    showInfoNotify(R.string.already_send_sms_code);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showFailureNotify(R.string.network_error);
            }
        });
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("找回密码");
        leftBtn = (ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    private void prepareReset() {
        String newPassword = new_password_edit.getText().toString();
        // This local holds the code the user typed and hides the field of the same name, so the
        // reset request sends the typed value.
        String code = input_security_code.getText().toString();
        String aciginNewPassword = ok_new_password_edit.getText().toString();

        // Checks run in a fixed order and stop at the first failure: phone number, non-empty code,
        // non-empty password, length, then confirmation match.
        if (StringUtils.is5EmptyString(phone_edit.getText().toString())) {
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(FogetPassword.this, getString(R.string.verify_code_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(newPassword)) {
                new_password_edit.requestFocus();
                Toast.makeText(FogetPassword.this, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is counted on the untrimmed text and must be 6 to 20 inclusive: "abc12" (5)
            // is too short, "abc123" (6) passes, and 21 characters is too long.
            if (newPassword.length() < 6) {
                new_password_edit.requestFocus();
                Toast.makeText(FogetPassword.this, getString(R.string.input_password_greater_than), Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPassword.length() > 20) {
                new_password_edit.requestFocus();
                Toast.makeText(FogetPassword.this, getString(R.string.input_password_too_long), Toast.LENGTH_SHORT).show();
                return;
            }
            // Exact, case-sensitive comparison, so "Abc123" against "abc123" is rejected.
            if (!aciginNewPassword.equals(newPassword)) {
                Toast.makeText(FogetPassword.this, getString(R.string.pwd_input_disagree), Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone number is trimmed but the password and code are sent exactly as typed.
            volley.resetPassWord(phone_edit.getText().toString().trim(), newPassword, code, new BaseVolley.ResponseListener<verifycodeData>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A non-null networkResponse means the server answered with an HTTP status,
                    // which is reported as a reset failure; without one the request never got a
                    // reply and a network error is shown.
                    if (volleyError.networkResponse != null) {
                        ErrorCodeConvert.code2String(volleyError.networkResponse.statusCode);
                        showFailureNotify(R.string.reset_pwd_error);
                    } else {
                        showFailureNotify(R.string.network_error);
                    }
                }

                @Override
                public void onResponse(Result<verifycodeData> response) {
                    // On success the activity closes and the user returns to the previous screen;
                    // otherwise the server's message is shown.
                    if (response != null && response.isSuccess()) {
                        Toast.makeText(FogetPassword.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FogetPassword.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(FogetPassword.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the message in a span that colours its whole length white; it is used as the inline
     * error text on the phone field.
     */
    private SpannableStringBuilder getErrorStringSpanable(String errorString) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
        ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);
        return ssbuilder;
    }

    /**
     * The 62 characters allowed in passwords: 26 lowercase letters, 26 uppercase letters and 10
     * digits.
     */
    public String getStringData() {
        return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
    }

}
