/*
 * Runs the login screen. The BaseActivity hooks bind the views, fill in the account from the saved
 * user and register one click handler, and onClick sends each tap to registration, password
 * recovery, one of two web pages, or a login attempt. A login attempt needs a network connection
 * and the agreement checkbox, then prepareLogin checks the fields and doLogin posts them through
 * BaseVolley. The isFilter flag is set when the request goes out and cleared on every failure
 * path, so repeated taps in between only show a toast. On success the user and chat credentials
 * are stored, Oranger signs in, and MainActivity replaces the whole task.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.LocalConfig;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.webview.MyWebViewActivity;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";

    private boolean isLogin=false;
    private CheckBox mCheckBox;
	private TextView register, fogetPassword, loginBtn;
	private EditText accountEdit, passwordEdit;
	private TextView fuwuxieyiText;
	private TextView doctor_yinsi;

    private BaseVolley volley;
    /**
     * True while a login post is outstanding. It blocks the login button from sending a second
     * request until a response or error handler resets it.
     */
    private boolean isFilter = false;

	@Override public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override public void findIDs() {
        volley = BaseVolley.getInstance(this);
        fuwuxieyiText = (TextView) findViewById(R.id.fuwu_xieyi);
		register = (TextView) findViewById(R.id.register);
		fogetPassword = (TextView) findViewById(R.id.foget_password);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        mCheckBox= (CheckBox) findViewById(R.id.i_agree);
        doctor_yinsi= (TextView) findViewById(R.id.doctor_yinsi);
        // Fills the account field with the username of the last stored user, so a returning user
        // only has to type the password. If nothing is stored, the field stays empty.
        User userInfo = Preferences.getUserInfo();
        if (userInfo != null) {
            accountEdit.setText(userInfo.username);
        }
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		loginBtn = (TextView) findViewById(R.id.login_button);

	}

	@Override public void initData() {
		isLogin = false;
	}

	@Override public void setListener() {
		register.setOnClickListener(this);
		fogetPassword.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
        fuwuxieyiText.setOnClickListener(this);
        doctor_yinsi.setOnClickListener(this);

	}

	@Override public void onClick(View v) {
		if(v.getId()==R.id.register){
			Intent intent=new Intent();
			intent.setClass(LoginActivity.this,RegisterActivity.class);
			startActivity(intent);
        }else if(v.getId()==R.id.foget_password){
            Intent intent = new Intent();
            if (isLogin) {
                intent.setClass(LoginActivity.this, ResetFogetLoginPwd.class);
            } else {
                intent.setClass(LoginActivity.this, FogetPassword.class);
            }
            startActivity(intent);
        }else if(v.getId()==R.id.login_button){
            // While a request is in flight the tap only shows a brief toast, and no new post is
            // made.
            if(isFilter){
                Utils.showToast(LoginActivity.this,"正在登陆",500);
                return;
            }

			// The checks run in a fixed order: connectivity first, then the agreement checkbox,
			// then the field checks inside prepareLogin. Each one stops the attempt with its own
			// toast.
			if (!Utils.isNetworkConnected(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "没有连接网络", Toast.LENGTH_SHORT).show();
			}else {
                if(mCheckBox.isChecked()){
                    prepareLogin();
                }else{
                    Toast.makeText(LoginActivity.this, "请选择是否同意服务协议", Toast.LENGTH_SHORT).show();
                }
			}

        }else if (v.getId()==R.id.fuwu_xieyi) {

            Intent intent=new Intent(LoginActivity.this, MyWebViewActivity.class);
            intent.putExtra("is_course","2");
            startActivity(intent);

        }else if(v.getId()==R.id.doctor_yinsi){
            Intent intent=new Intent(LoginActivity.this, MyWebViewActivity.class);
            intent.putExtra("is_course","3");
            startActivity(intent);

        }
	}

	private void prepareLogin() {
        // Hides the soft keyboard attached to the password field's window before any validation
        // toast or request.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),
                0);
		String userName = accountEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// The account must contain non-whitespace text, while the password only has to be
		// non-empty here. doLogin trims both values later, so the password passes this check
		// untrimmed.
		if (StringUtils.isNotEmptyWithTrim(userName) == false) {
            Utils.showToast(LoginActivity.this, getString(R.string.username_error), 1000);
			return;
		}
		if (TextUtils.isEmpty(password)) {
            Utils.showToast(LoginActivity.this, getString(R.string.password_error), 1000);
			return;
		}

		doLogin();

	}

    private void doLogin() {
        // Set before the post is issued. It is reset on each failure path but not on success,
        // because the activity finishes in that case.
        isFilter=true;
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent trimmed, so an account typed as " alice " is posted as "alice".
        params.put("username", accountEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString().trim());
        volley.performPostRequest("http://dev.clinic.example:8110/api/doctors/login2", params, new BaseVolley.ResponseListener<User>() {
            @Override public void onResponse(final Result<User> response) {

                // Success needs a non-null response that reports success and carries data.
                // Anything else goes to the server-code branch below.
                if (response != null && response.isSuccess() && response.data != null) {
                    final User user = response.data;
                    // A returned user with type 1 is treated as a failed login: the flag is reset,
                    // a generic failure toast appears, and nothing is saved.
                    if (user.type == 1) {
                        isFilter=false;
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Copies the trimmed form values onto the returned user before it is
                        // persisted, so the stored record holds the credentials that were typed.
                        user.username = accountEdit.getText().toString().trim();
                        user.password = passwordEdit.getText().toString().trim();
                        // Persists the chat identity, the user record and part3conf before the
                        // chat sign-in and the navigation that follow.
                        LocalConfig.saveLatestIMUser(user.im_username, user.im_nickname, user.im_password, user.uid);
                        Preferences.saveUserInfo(user);
                        Preferences.savePart3Conf(user.part3conf);

                        Oranger.getInstance().hxLogin(user.im_username, user.im_password);
                        //登陆成功之后 进入主页面 finish Login页面
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity from the back
                        // stack, so Back from MainActivity cannot return here. finish() ends this
                        // screen as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Log.i(TAG, "user = " + user.name);
                    }
                } else {
                	isFilter=false;
                    // 5000 is the fallback when there is no response at all. It matches none of
                    // the cases, so the default branch toasts msg.
                    int code = 5000;
                    if (response != null) {
                        code = response.serverCode;
                    }
                    String msg = response != null ? response.msg : null;

                    // For 400, the message _ACCOUNT_NOT_EXIST_ becomes "用户不存在" and any other
                    // message is shown as sent. 411 and 412 show fixed texts, and every other code
                    // shows the server message.
                    switch (code){
                        case 400:
                            if (response.msg.equals("_ACCOUNT_NOT_EXIST_")) {
                                Toast.makeText(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 411:
                            Toast.makeText(LoginActivity.this,"用户不存在",Toast.LENGTH_SHORT).show();
                            break;
                        case 412:
                            Toast.makeText(LoginActivity.this, "用户名或者密码无效", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    Log.e(TAG, "error = " + msg + " code = " + code);
                }
            }

            // A transport-level failure only re-enables the button; the user sees no message.
            @Override public void onErrorResponse(VolleyError error) {
            	isFilter=false;
            }
        }, User.class);
    }

	/**
	 * Returns a copy of str with a white foreground span over its whole length, from index 0 to
	 * str.length().
	 */
	private SpannableStringBuilder getErrorStringSpanable(String str) {
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ssb.setSpan(foregroundColorSpan, 0, str.length(), 0);

		return ssb;
	}

	/**
	 * Compiles the pattern on every call and requires the entire string to match. For example,
	 * "\\d+" against "12a" gives false.
	 */
	private Boolean match(String pattern, String str) {
		return Pattern.compile(pattern).matcher(str).matches();
	}


	@Override protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	public String getStringData() {
		return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
	}

}
