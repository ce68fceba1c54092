/*
 * Hosts the main tabbed screen once a stored session is confirmed; without user tokens it opens
 * the login screen and finishes. Otherwise it picks a starting tab from the verification value,
 * and onCheckedChanged swaps the container fragment, showing a placeholder on restricted tabs
 * until that value equals "2". It also starts push registration, registers a chat connection
 * listener that logs out on certain disconnect codes, and asks the server for an upgrade,
 * comparing the answer with package data cached in LocalConfig. onDestroy undoes the static
 * instance reference and the listener registration.
 */
package com.dratator.dratator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.activity.mycenter.CheckUpgradeActivity;
import com.dratator.dratator.activity.mycenter.LoginActivity;
import com.dratator.dratator.data.PackageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.UpgradeInfo;
import com.dratator.dratator.data.User;
import com.dratator.dratator.fragment.DataCollectFragment;
import com.dratator.dratator.fragment.MyCenterFragment;
import com.dratator.dratator.fragment.MyOfficeFragment;
import com.dratator.dratator.fragment.MyPaientFragment;
import com.dratator.dratator.fragment.NoAuthenticationFragment;
import com.dratator.dratator.im.HMSPushHelper;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.SettingApi;
import com.dratator.dratator.utils.Preferences;
import com.hyphenate.chat.ChatClient;
import com.orhanobut.logger.Logger;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener{
    /**
     * Static handle to the live activity; set in onCreate only after the login check passes, and
     * cleared in onDestroy.
     */
    public static MainActivity instance;
    public RadioGroup mRadioGroup;
    private DataCollectFragment dataCollectFragment;
    private Fragment mCurrentFragment;
    private SharedPreferences sp;
    private final static String TAG = "MainActivity";

    private RadioButton datacollectButton;

    private User user;
    private MyConnectionListener connectionListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("language", 0);
        user = Preferences.getUserInfo();
        // Both the OAuth token and the secret must be non-empty; otherwise the activity finishes
        // before inflating a layout, so instance and the connection listener stay unset.
        if (user == null || TextUtils.isEmpty(user.oauth_token) || TextUtils.isEmpty(user.oauth_token_secret)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        instance = this;
        if (user != null) {
            // Stores the user's verification value on the application object; the tab checks below
            // read it back through getVerified().
            Oranger.getInstance().setVerified(user.is_verified);
            Log.i(TAG, "token = ***");
        }

        mRadioGroup = (RadioGroup) findViewById(R.id.bottom_layout);
        // The listener is attached before check() is called below, so the initial check already
        // fires onCheckedChanged and loads the first fragment.
        mRadioGroup.setOnCheckedChangeListener(this);
        datacollectButton = (RadioButton) findViewById(R.id.data_collect);

        // Verified users start on the data tab, others on the personal center tab, the one tab
        // that loads its real fragment without the verification check.
        if (Oranger.getInstance().getVerified().equals("2")) {
            mRadioGroup.getChildAt(0).setClickable(true);
            mRadioGroup.check(R.id.data_collect);
        } else {
            mRadioGroup.getChildAt(3).setClickable(true);
            mRadioGroup.check(R.id.my_center);
        }

        /******Connect HMS Push service *****/
        HMSPushHelper.getInstance().connectHMS(this);

        /******Get HMS Push token *****/
        HMSPushHelper.getInstance().getHMSPushToken();

        /******Add connection listener  *****/
        connectionListener = new MyConnectionListener();
        // Registered here and removed in onDestroy, so the chat client stops calling into this
        // activity once it is destroyed.
        ChatClient.getInstance().addConnectionListener(connectionListener);

        SettingApi settingApi = new SettingApi();
        settingApi.checkUpgrade(new BaseApi.ResponseListener<UpgradeInfo>() {
            @Override
            public void onResponse(Result<UpgradeInfo> result) {
                // The response can arrive after the user has left; a finishing activity builds no
                // dialog.
                if (isFinishing()) {
                    return;
                }

                if (result != null && result.isSuccess() && result.data != null) {
                    // Compares against the cached package data, not the installed package; with
                    // nothing cached this is null and no prompt appears. Example: server
                    // versionCode 12 against a cached 10 shows the dialog, while 10 against 10
                    // does not.
                    PackageData packageData = getPackageInfo(false);
                    if (packageData != null && result.data.versionCode > packageData.versionCode) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(result.data.description);
                        builder.setTitle(R.string.newUpdateAvailable);
                        builder.setPositiveButton(getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //Jump to Check Upgrade Activity

                                Intent intent = new Intent(MainActivity.this, CheckUpgradeActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Switches the resource locale: "zh" selects simplified Chinese and any other value US
     * English; the choice is committed to the "language" preferences file.
     */
    protected void showLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (language.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            configuration.locale = Locale.US;
        }
        resources.updateConfiguration(configuration, metrics);
        sp.edit().putString("language", language).commit();
    }

    private void freshView() {
        // Relaunches this activity in a new task; CLEAR_TASK finishes every activity in the old
        // stack, so screens are rebuilt from scratch.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each selection builds a new fragment instance. Tabs other than the personal center show
        // NoAuthenticationFragment, tagged with a fragment_type string, until the verification
        // value is "2".
        switch (checkedId) {
            case R.id.data_collect:
                if (Oranger.getInstance().getVerified().equals("2")) {
                    dataCollectFragment = new DataCollectFragment();
                    getFragment(dataCollectFragment);
                } else {
                    Fragment noAuthenticationFragment = new NoAuthenticationFragment();
                    Bundle args = new Bundle();
                    args.putString("fragment_type", "m_datacollect");
                    noAuthenticationFragment.setArguments(args);
                    getFragment(noAuthenticationFragment);
                }
                break;
            case R.id.my_patient:
                if (Oranger.getInstance().getVerified().equals("2")) {
                    getFragment(new MyPaientFragment());
                } else {
                    Fragment noAuthenticationFragment = new NoAuthenticationFragment();
                    Bundle args = new Bundle();
                    args.putString("fragment_type", "m_paient");
                    noAuthenticationFragment.setArguments(args);
                    getFragment(noAuthenticationFragment);
                }
                break;

            case R.id.my_office:
                if (Oranger.getInstance().getVerified().equals("2")) {
                    getFragment(new MyOfficeFragment());
                } else {
                    Fragment noAuthenticationFragment = new NoAuthenticationFragment();
                    Bundle args = new Bundle();
                    args.putString("fragment_type", "m_office");
                    noAuthenticationFragment.setArguments(args);
                    getFragment(noAuthenticationFragment);
                }
                break;

            case R.id.my_center:
                getFragment(new MyCenterFragment());
                break;
        }
    }

    /**
     * Replaces whatever sits in the container. On the first call it looks up a fragment already
     * attached there, such as one the framework restored after recreation, so that fragment is
     * removed rather than left under the new one.
     */
    private void getFragment(Fragment currentFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (mCurrentFragment == null) {
            mCurrentFragment = manager.findFragmentById(R.id.framelayout_id);
        }
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.remove(mCurrentFragment);
        }
        transaction.add(R.id.framelayout_id, currentFragment);
        transaction.commit();
        // commit() runs later, yet mCurrentFragment is updated right away, so the next switch
        // removes this fragment.
        mCurrentFragment = currentFragment;
    }

    /**
     * True only during the 2000 ms window after a first back press.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets the flag and shows a hint, and the timer clears the flag afterwards. A
     * second press while the flag is set calls moveTaskToBack, which leaves the activity alive
     * instead of finishing it.
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.again_pass_back),
                    Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // Cancelling the Timer after its single run lets its background thread end.
                    tExit.cancel();
                }
            }, 2000); //2000ms内再次按back，将应用退到后台
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked before clearing, so a newer MainActivity, such as one started by freshView,
        // keeps its reference when this older one is destroyed afterwards.
        if (instance == this) {
            instance = null;
        }

        // Null when onCreate returned early because no login was stored.
        if (connectionListener != null) {
            ChatClient.getInstance().removeConnectionListener(connectionListener);
        }
    }

    /**
     * With refresh true it reads the installed package through PackageManager and caches it via
     * LocalConfig; with false it returns only the cached copy, which may be null. A refreshed
     * object keeps its install times in milliseconds, although savePackageInfo stores them in
     * seconds.
     */
    private PackageData getPackageInfo(boolean refresh) {
        PackageInfo packageInfo = null;
        PackageData packageData = null;
        if(refresh) {
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.t(TAG, 1).e("getPackageInfo", e);
            }

            if (packageInfo != null) {
                packageData = new PackageData();
                packageData.setPackageName(packageInfo.packageName);
                packageData.setVersionCode(packageInfo.versionCode);
                packageData.setVersionName(packageInfo.versionName);
                packageData.setFirstInstallTime(packageInfo.firstInstallTime);
                packageData.setLastUpdateTime(packageInfo.lastUpdateTime);

                LocalConfig.savePackageInfo(packageData);
            }
        } else {
            packageData = LocalConfig.getPackageInfo();
        }

        return packageData;
    }

    /**
     * Chat connection callbacks; a successful connect does nothing.
     */
    public class MyConnectionListener implements ChatClient.ConnectionListener{
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int errorCode) {
            // These disconnect codes force a logout
            if (errorCode == 204
                    || errorCode == 206
                    || errorCode == 202
                    || errorCode == 207) {
                // Logout is posted to the UI thread, so it runs there whatever thread delivers the
                // callback.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Oranger.getInstance().logout();
                    }
                });
            }
        }
    }
}
