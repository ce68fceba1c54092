/*
 * Forgot-login-password step two: it collects a new password twice and sends it, together with the
 * code from step one, to the server. setPwd limits both fields to ASCII letters and digits, and a
 * checkbox switches both fields between masked and plain text. The first field's watcher caches
 * its trimmed text in strPassword, and the second field's watcher compares against that cache to
 * enable the complete button. On a successful submit, authLogout clears the local session and
 * restarts the app at SplashActivity in a fresh task.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.LocalConfig;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.SplashActivity;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;

public class ResetFogetLoginPwdNewPwd extends BaseActivity {
    private TextView barTitle;
    private TextView barLeftText;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private TextView completeBtn;
    private EditText newPasswordEdit;
    private EditText againNewPwd;
    private CheckBox showPassword;
    /**
     * Trimmed text of the first field, updated after each edit; it stays null until the first
     * field changes.
     */
    private String strPassword;
    private BaseVolley volley;
    /**
     * Code accepted in step one, taken from the "verifycode" extra and sent unchanged with the new
     * password.
     */
    private String verifycode;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_reset_foget_login_pwd_new_pwd);
        initActionBar();
    }

    @Override
    public void findIDs() {
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        againNewPwd = (EditText) findViewById(R.id.ok_new_password_edit);
        showPassword = (CheckBox) findViewById(R.id.show_password);
        // Both fields get the same transformation, so they are always shown or masked together:
        // HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks
        // it.
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    againNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    againNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        completeBtn = (TextView) findViewById(R.id.complete_btn);
        // setPwd replaces the fields' key listeners before the watchers are attached, so only the
        // accepted characters ever reach the watchers.
        setPwd(newPasswordEdit);
        setPwd(againNewPwd);
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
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
                // Caches the first field for the second field's watcher; editing this field does
                // not itself re-evaluate the button.
                strPassword = newPasswordEdit.getText().toString().trim();
            }
        });


        againNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                // Enable the button only when both passwords have at least 6 characters and match
                if (strPassword != null && strPassword.length() >= 6) {
                    if ((againNewPwd.getText().toString().trim().length() >= 6) && (againNewPwd.getText().toString().trim().equals(strPassword))) {
                        completeBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg_ok));
                        completeBtn.setTextColor(getResources().getColor(R.color.color_white));
                        completeBtn.setEnabled(true);
                    } else {
                        completeBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                        completeBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
                        completeBtn.setEnabled(false);
                    }
                } else {
                    completeBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                    completeBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
                    completeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        verifycode = getIntent().getStringExtra("verifycode");

    }

    @Override
    public void setListener() {
        completeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_btn) {
            // Re-checks on click that the first field is non-empty and matches the second; the
            // minimum of 6 characters is enforced only through the button's enabled state.
            if (newPasswordEdit.getText().toString().trim() != null && !newPasswordEdit.getText().toString().trim().equals("")
                    && againNewPwd.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())) {
                submit(newPasswordEdit.getText().toString().trim());
            } else {
                // On a mismatch the button returns to its disabled look and state before the toast
                // is shown.
                completeBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                completeBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
                completeBtn.setEnabled(false);
                Toast.makeText(this, "请检查密码是否输入正确", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /** Sends the new password that passed the checks in onClick. */
    protected void submit(String password) {
        // The user is read from Preferences again at submit time, so the mobile sent is the one
        // stored now.
        User user  = Preferences.getUserInfo();
        volley.editLoginPwdFoget(user.mobile, password, verifycode, new BaseVolley.ResponseListener<User>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ResetFogetLoginPwdNewPwd.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<User> response) {
                // Success ends the local session through forceLogout; otherwise the server's msg
                // is shown and the user stays on this screen.
                if (response != null && response.isSuccess()) {
                    forceLogout();
                } else {
                    Utils.ShowToastMsg(ResetFogetLoginPwdNewPwd.this, response.msg);
                }
            }
        });
    }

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

    /**
     * 限制输入的值
     *
     * @param edittext
     */
    public void setPwd(EditText edittext) {
        // Anonymous DigitsKeyListener: getAcceptedChars limits input to the 62 letters and digits
        // of getStringData, and getInputType asks for a text password keyboard rather than a
        // numeric one.
        edittext.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return (
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            @Override
            protected char[] getAcceptedChars() {
                return getStringData().toCharArray();
            }

        });
    }

    public void forceLogout() {
        // Skips the logout when the activity is already finishing, so the session is not cleared
        // and SplashActivity is not started from a closing screen.
        if (this.isFinishing()) {
            return;
        }
        // 注销第三方、本地数据等信息
        authLogout();
    }

    public void authLogout() {
        // Clears the stored user, logs out through Oranger and resets the latest IM user, all
        // before starting SplashActivity.
        Preferences.resetUserInfo();
        Oranger.getInstance().logout();
        LocalConfig.resetLatestIMUser();

        Intent i = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so the reset
        // screens cannot be reached with Back after the restart.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    public String getStringData() {
        // The 26 lower-case letters, 26 upper-case letters and 10 digits that setPwd accepts; any
        // other character is rejected while the user types.
        String stringData = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
        return stringData;
    }
}
