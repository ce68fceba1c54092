/*
 * Launch screen that shows a one-time agreement dialog and then routes to login or to the main
 * screen. Accepting writes isFirstUse=false and calls startApp; declining closes the activity, so
 * the dialog appears again on the next launch. startApp sets up the IM helper, saves package info
 * and shows a localized boot image. Without saved credentials it opens LoginActivity; otherwise it
 * logs out of IM and logs in to the server through BaseVolley. LoginResponse saves the returned
 * user, starts the IM login and opens MainActivity in a cleared task, and it does so whether or
 * not the server login succeeds.
 */
package com.dratator.dratator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.dratator.dratator.activity.mycenter.LoginActivity;
import com.dratator.dratator.data.PackageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.im.DemoHelper;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.widget.AgreementDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orhanobut.logger.Logger;

import java.util.Locale;

/**
 * 引导页 启动页到主页面的中转页面
 */
public class SplashActivity extends Activity {

    private static final String TAG = "Splash";

    private long sleepTime;

    private RelativeLayout bootupImage;// 背景图片

    /**
     * Assigned in startApp; login() uses it, so login must only run after startApp.
     */
    private BaseVolley volley;

    private boolean isFirstUse;//用来判断是否是第一次使用APP。

    private SharedPreferences preferences;//用来保存信息。

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("isFirstUse",MODE_PRIVATE);

        // Defaults to true when the key has never been written, so a fresh install shows the
        // dialog.
        isFirstUse = preferences.getBoolean("isFirstUse",true);

        if (isFirstUse){//如果是第一次使用APP。

            //显示提示框。
            showAgreementDialog();

        }else {

            startApp();

        }

    }

    private void showAgreementDialog() {

        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setBtName("同意","不同意")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (view.getId()){
                            case R.id.tv_dialog_ok:
                                // The flag is committed before startApp so that the next launch
                                // skips the dialog.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("isFirstUse",false);
                                editor.commit();
                                startApp();

                                break;
                            case R.id.tv_dialog_no:
                                // Declining writes nothing, so the dialog is shown again on the
                                // next launch.
                                finish();
                                break;
                        }

                    }
                })
                .show();

    }

    private void startApp(){

        // The IM helper is set up before the logout and login calls further down.
        DemoHelper.getInstance().init(this);
        String language = Locale.getDefault().getLanguage();

        // Closes any MainActivity still open, so that the one started after login is the only
        // instance.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }

        volley = BaseVolley.getInstance(SplashActivity.this);

        // The return value is ignored; the call is made to save fresh package info into
        // LocalConfig.
        getPackageInfo(true);

        setContentView(R.layout.bootup);

        bootupImage = (RelativeLayout) findViewById(R.id.bootup);

        // Only the language code "zh" gets ic_bootup; any other code, such as "en" or "fr", gets
        // ic_bootup_en.
        if (language.equals("zh")) {

            bootupImage.setBackground(getResources().getDrawable(R.drawable.ic_bootup));
        } else {
            bootupImage.setBackground(getResources().getDrawable(R.drawable.ic_bootup_en));
        }

        User user = Preferences.getUserInfo();

        // A missing saved user, or one with an empty username or password, goes to LoginActivity
        // instead of logging in automatically.
        if (user == null ||
                TextUtils.isEmpty(user.username) || TextUtils.isEmpty(user.password)) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            SplashActivity.this.finish();
        } else {
            /// 已经登录过  先注销 后 登录
            Oranger.getInstance().logout();
            // The IM logout is asynchronous, and the remembered IM user is cleared before the
            // server login starts.
            LocalConfig.resetLatestIMUser();
            login(user);
        }

    }

    /**
     * With recreate true, reads the installed package's metadata, saves it and returns it, or
     * returns null and saves nothing if the lookup fails; with false, returns the copy cached in
     * LocalConfig.
     */
    private PackageData getPackageInfo(boolean recreate) {

        if (recreate) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.t(TAG, Oranger.DEBUG_LINE).e("getPackageInfo", e);
            }

            PackageData data = null;
            if (packageInfo != null) {

                data = new PackageData();
                data.setPackageName(packageInfo.packageName);
                data.setVersionCode(packageInfo.versionCode);
                data.setVersionName(packageInfo.versionName);
                data.setFirstInstallTime(packageInfo.firstInstallTime);
                data.setLastUpdateTime(packageInfo.lastUpdateTime);

                LocalConfig.savePackageInfo(data);
            }

            return data;
        } else {
            return LocalConfig.getPackageInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void login(User user) {
        // The saved user is handed to LoginResponse so that its credentials can be copied onto the
        // server's reply.
        volley.login(user.username, user.password, new LoginResponse(user));
    }

    /**
     * Returns without doing anything when the IM username or password is empty; otherwise
     * delegates to Oranger.hxLogin.
     */
    private void login2hx(User user) {
        // 如果未登录  进行环信 登录
        if (user == null || TextUtils.isEmpty(user.im_username) ||
                TextUtils.isEmpty(user.im_password)) return;
        Logger.t(TAG, Oranger.DEBUG_LINE).d("prepare login hx userName : " + user.im_username);
        Oranger.getInstance().hxLogin(user.im_username, user.im_password);
    }

    /**
     * On IM success, stores the IM credentials and nickname in Oranger, then loads local groups
     * and conversations. If im_nickname is null, trim throws and the empty catch absorbs the
     * exception.
     */
    private class LoginHXCallback implements EMCallBack {
        private final User user;

        public LoginHXCallback(User user) {
            this.user = user;
        }

        @Override
        public void onSuccess() {
            Oranger.getInstance().setUserName(user.im_username);
            Oranger.getInstance().setPassword(user.im_password);
            Oranger.getInstance().setNickName(user.im_nickname);
            try {
                // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                // ** manually load all local groups and
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            } catch (Exception e) {
                Logger.t(TAG, Oranger.DEBUG_LINE).e(e, "IM login error");
            }

            try {
                if (!EMClient.getInstance().updateCurrentUserNick(user.im_nickname.trim())) {
                    Logger.t(TAG, Oranger.DEBUG_LINE).e("update current user nick fail");
                }
            } catch(Exception e) {

            }
        }

        @Override
        public void onError(int i, String s) {
            // Failure is only logged; no retry or user message follows.
            Logger.t(TAG, Oranger.ERROR_LINE).e("login 2 hx faliled  error : " + s);
        }

        @Override
        public void onProgress(int progress, String status) {
            Logger.t(TAG, Oranger.DEBUG_LINE).d("login hx progress " + progress + " msg " + status);
        }
    }

    private class LoginResponse implements BaseVolley.ResponseListener<User> {
        private final User oldUser;

        public LoginResponse(User oldUser) {
            this.oldUser = oldUser;
        }

        @Override
        public void onResponse(Result<User> result) {
            //登录成功，获取用户相关信息
            if (result != null && result.isSuccess() && result.data != null &&
                    !result.data.isEmpty()) {
                User newUser = result.data;
                // The saved username and password are copied onto the returned user, so
                // saveUserInfo keeps them for the next automatic login.
                newUser.username = oldUser.username;
                newUser.password = oldUser.password;
                //保存用户登录信息
                Preferences.saveUserInfo(newUser);
                Preferences.savePart3Conf(newUser.part3conf);
                LocalConfig.saveLatestIMUser(newUser.im_username, newUser.im_nickname, newUser.im_password, newUser.uid);
                //登录环信
                Oranger.getInstance().hxLogin(newUser.im_username, newUser.im_password);
                try {
                    // Blocks this callback's thread for 2000 ms before MainActivity starts, while
                    // the asynchronous hxLogin proceeds.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Also reached when the result is null, unsuccessful or has empty data; MainActivity
            // then opens without saving anything new.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // 这里清空原来的Activity栈 并且创建新的MainActivity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error also leads to MainActivity, keeping the credentials saved earlier.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


}
