/*
 * Collects a phone number, a verification code and a password, checks them locally, then either
 * requests a code or submits the registration through the shared BaseVolley instance. Taps on the
 * code, show-password, register and agreement views all go to one onClick, which picks a branch by
 * view id. The layout must be set before findIDs and initActionBar look up views, and initData
 * must create volley before any click reaches getCode or register. Password entry is limited to
 * letters and digits by a custom key listener. Network results are shown as Toast messages, and a
 * successful registration closes the screen.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.webview.MyWebViewActivity;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.data.verifycodeData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.CountDownTimerUtils;
import com.dratator.dratator.utils.StringUtils;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {
    /**
     * Countdown length in milliseconds for the code button: 1000*60*2 = 120000, which is two
     * minutes.
     */
    private static final int VER_TIME_LIMIT = 1000*60*2;
    private TextView title;
    private ImageView leftBtn;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText securityEdit;
    private TextView registerText;
    private CheckBox mCheckBox;
    private TextView showPwdText;
    private TextView getSecurityText;
    /**
     * Tracks whether the password is masked; it starts true, so the first tap on show_password
     * reveals the text.
     */
    private boolean isHiddenPwd = true;
    /**
     * Set in initData and used by getCode and register, so it must exist before either of those
     * clicks.
     */
    private BaseVolley volley;
    private ImageView barBottomLine;
    private TextView doctorXieyiText;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
        initActionBar();
    }

    @Override
    public void findIDs() {
        // findViewById finds these views only after setContentView has inflated activity_register.
        phoneEdit=(EditText) findViewById(R.id.input_phone_number);
        pwdEdit=(EditText) findViewById(R.id.input_password);
        registerText=(TextView) findViewById(R.id.register);
        mCheckBox=(CheckBox) findViewById(R.id.i_agree);
        securityEdit=(EditText) findViewById(R.id.input_security_code);
        showPwdText=(TextView) findViewById(R.id.show_password);
        getSecurityText=(TextView) findViewById(R.id.get_security_code);
        doctorXieyiText=(TextView) findViewById(R.id.doctor_xieyi);
        //对密码进行限制
        pwdEdit.setKeyListener(new DigitsKeyListener(){
            @Override
            protected char[] getAcceptedChars() {
                // DigitsKeyListener checks input against this array, so only the 62 letters and
                // digits from getStringData can be entered; any other typed or pasted character is
                // dropped.
                return getStringData().toCharArray();
            }
            @Override
            public int getInputType() {
                // Without this override, DigitsKeyListener would ask for a numeric keyboard; text
                // with the password variation lets letters be entered.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    @Override
    public void initData() {
        volley=BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        getSecurityText.setOnClickListener(this);
        showPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        doctorXieyiText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.show_password){
            if(isHiddenPwd){
                // HideReturnsTransformationMethod shows the plain text, while
                // PasswordTransformationMethod masks it again.
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isHiddenPwd=!isHiddenPwd;
        }else if(v.getId()==R.id.get_security_code){
            // A code is requested only for a number that StringUtils.isPhone accepts; otherwise
            // nothing is sent and no countdown starts.
            if(StringUtils.isPhone(phoneEdit.getText().toString())){
                getCode();
            }else{
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.register){
            // The checks run in order and stop at the first failure, so only one Toast appears;
            // for example, a five-character code "12345" stops at the length check before the
            // password is looked at.
            if(phoneEdit.getText().toString().trim()==null||phoneEdit.getText().toString().trim().equals("")){
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if(securityEdit.getText().toString().trim()==null||securityEdit.getText().toString().trim().equals("")){
                Toast.makeText(this, "请输入校验码", Toast.LENGTH_SHORT).show();
                return;
            }
            if(securityEdit.getText().toString().trim().length()<6){
                Toast.makeText(this, "校验码错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if(pwdEdit.getText().toString().trim()==null||pwdEdit.getText().toString().trim().equals("")){
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is counted after trim, so six characters is the minimum; "abc12" is rejected.
            if(pwdEdit.getText().toString().trim().length()<6){
                Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
                return;
            }
            // The agreement box is checked last, only after every field has passed.
            if(mCheckBox.isChecked()){
                register();
            }else{
                Toast.makeText(this, "请选择是否同意服务协议", Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.doctor_xieyi){
            Intent intent=new Intent(this,MyWebViewActivity.class);
            intent.putExtra("is_course","2");
            startActivity(intent);
        }
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar(){
        title=(TextView) findViewById(R.id.bar_title);
        title.setText("注册");
        leftBtn=(ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barBottomLine=(ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }
    /**
     * 获取验证码
     */
    private void getCode(){
        // The countdown and the sent notice start before the request returns, so they appear even
        // if the request later fails; the timer gets 120000 ms in total with 1000 ms ticks.
        new CountDownTimerUtils(getSecurityText,VER_TIME_LIMIT,1000).start();
        showInfoNotify(R.string.already_send_sms_code);
        volley.getVerifycode(phoneEdit.getText().toString().trim(),"0", new BaseVolley.ResponseListener<verifycodeData>() {

            @Override
            public void onResponse(Result<verifycodeData> response) {
                // Success is logged. A failure or null response shows a message.
                if(response!=null&&response.isSuccess()){
                    Log.i("RegisterActivity", "verify code sent");
                }else{
                    Toast.makeText(RegisterActivity.this, response!=null?response.msg:"获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterActivity.this, "获取验证码失败:"+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 注册
     */
    private void register(){
        // All three values are trimmed the same way they were checked in onClick.
        volley.register(phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(), securityEdit.getText().toString().trim(), new BaseVolley.ResponseListener<User>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterActivity.this, "注册失败:"+error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<User> response) {
                if(response!=null&&response.isSuccess()){
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Finishing on success closes the registration screen, so the user returns to
                    // whichever screen started it.
                    finish();
                }else if(response!=null){
                    Toast.makeText(RegisterActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
    /**
     * Called by the key listener set up in findIDs whenever it needs its set of accepted
     * characters.
     */
    public String getStringData() {
        return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";//设置密码只能为数字和字母
    }
}
