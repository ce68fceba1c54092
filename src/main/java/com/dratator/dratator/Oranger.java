/*
 * Process-wide application object that holds state shared across screens and sets up the chat,
 * push, crash and logging libraries when the process starts. Screens reach it through
 * getInstance(), which returns null until onCreate has run. It stores and returns the doctor
 * details, patient name and avatar, refresh flags, friend nicknames and the selected printer.
 * Login credentials are kept in the "userinfo" preferences, and login and logout go through
 * ChatClient asynchronously. A lazily built printer Bluetooth service reports to the static
 * mHandler, which turns its messages into broadcasts sent through S_CONTEXT; S_CONTEXT is only set
 * at the end of onCreate.
 */
package com.dratator.dratator;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.dratator.dratator.bluetooth.PrinterBluetoothService;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.PrinterDevice;
import com.dratator.dratator.data.User;
import com.dratator.dratator.im.HMSPushHelper;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.hyphenate.util.EMLog;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Oranger extends Application {

    /**
     * Shared doctor profile, set and read by screens through the accessors below; null until set.
     */
    private DoctorDetailData doctorDetailData;

    /**
     * Defaults to true until setCases changes it.
     */
    private boolean isCases = true;

    //病例是否有添加
    private boolean isPaientRefresh = false;

    //医馆用药是否有更新
    private boolean isYongyaoRefresh = false;

    //TAG
    private static final String TAG = "Application";

    // 保存用户的昵称
    private static Map<String, String> mFriendsMap = new HashMap<>();

    /**
     * Assigned as the last step of onCreate; mHandler broadcasts and the printer service
     * constructor both use it, so they see null before then.
     */
    public static Context S_CONTEXT;

    //QQ与微信APPID
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // 定义当前用户
    public static String currentUserNick = "";

    /**
     * Static, so setUserType writes a value shared by every reference; starts at 1.
     */
    private static int mUserType = 1;

    /**
     * Passed as the second argument of Logger.t in SplashActivity for debug-level messages.
     */
    public static final int DEBUG_LINE = 1;

    /**
     * Passed to Logger.t in SplashActivity on the IM login error path.
     */
    public static final int ERROR_LINE = 6;

    /**
     * A instance of Application
     */
    private static Oranger mInstance = null;

    /**
     * Local Bluetooth adapter
     **/
    private static BluetoothAdapter mBluetoothAdapterInstance = null;

    /**
     * Printer bluetooth service
     **/
    private static PrinterBluetoothService printerBluetoothService = null;

    /**
     * Starts as an empty PrinterDevice rather than null, so getPrinterDevice never returns null
     * unless setPrinterDevice(null) is called.
     */
    private PrinterDevice printerDevice = new PrinterDevice();

    private int requestCount;

    private String paientName;

    private String paientAvatar;

    /**
     * Verification flag kept as a string, "0" until setVerified is called.
     */
    private String verified = "0";

    public void setCases(boolean aBoolean) {
        isCases = aBoolean;
    }

    public boolean getCases() {
        return isCases;
    }

    public void setDoctorDetailData(DoctorDetailData doctorDetailData) {
        this.doctorDetailData = doctorDetailData;
    }

    public DoctorDetailData getDoctorDetailData() {
        return doctorDetailData;
    }

    /**
     * 根据 用户名 获取昵称
     */
    public String getFriendNickname(String hxId) {
        // The map is static and shared; an id that was never stored gives null.
        return mFriendsMap.get(hxId);
    }

    /**
     * 覆盖更新 好友列表
     */
    public void updateFriendNickname(String hxId, String nickname) {
        // A second call with the same id replaces the earlier nickname.
        this.mFriendsMap.put(hxId, nickname);
    }

    public void setIsPaientRefresh(boolean isPaientRefresh) {
        this.isPaientRefresh = isPaientRefresh;
    }

    public boolean getIsPaientRefresh() {
        return isPaientRefresh;
    }

    public boolean isYongyaoRefresh() {
        return isYongyaoRefresh;
    }

    public void setYongyaoRefresh(boolean yongyaoRefresh) {
        isYongyaoRefresh = yongyaoRefresh;
    }

    public int getUserType() {
        return mUserType;
    }

    /**
     * 设置用户状态
     */
    public void setUserType(int type) {
        this.mUserType = type;
    }

    /**
     * 蓝牙Bluetooth console start
     */
    public static synchronized PrinterBluetoothService getPrinterBluetoothService() {
        // Synchronized so that concurrent first calls build only one service; it is wired to
        // S_CONTEXT and mHandler, so it should be first requested after onCreate.
        if (null == printerBluetoothService) {
            printerBluetoothService = new PrinterBluetoothService(
                    S_CONTEXT, mHandler);
        }
        return printerBluetoothService;
    }

    public void setPrinterBluetoothService(PrinterBluetoothService printerBluetoothService) {
        // Writes the static field, so it replaces what getPrinterBluetoothService returns; passing
        // null makes the next get build a new service.
        this.printerBluetoothService = printerBluetoothService;
    }

    /**
     * Get Bluetooth Adapter instance
     *
     * @return BluetoothAdapter for local use
     */
    public static synchronized BluetoothAdapter getmBluetoothAdapter() {
        if (null == mBluetoothAdapterInstance) {
            // getDefaultAdapter returns null on a device without Bluetooth; null is not cached as
            // a result, so each later call asks again.
            mBluetoothAdapterInstance = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapterInstance;
    }

    public PrinterDevice getPrinterDevice() {
        return printerDevice;
    }

    public void setPrinterDevice(PrinterDevice printerDevice) {
        this.printerDevice = printerDevice;
    }

    /**
     * Handler of messages from the printer service, rebroadcast as intents.
     */
    @SuppressLint("HandlerLeak")
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the event: 1 state change, 4 device name, 5 toast text, 6
            // connection lost, 7 unable to connect; any other value is ignored.
            switch (msg.what) {
                case 1:
                    Log.e(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    Intent mIntent = new Intent();
                    // arg1 maps 3 to "connected_action", 2 to "connecting_action" and 0 to
                    // "connect_none_action"; for example, what=1 with arg1=2 broadcasts
                    // "connecting_action", and other arg1 values send nothing.
                    switch (msg.arg1) {
                        case 3:
                            mIntent.setAction("connected_action");
                            S_CONTEXT.sendBroadcast(mIntent);
                            break;
                        case 2:
                            mIntent.setAction("connecting_action");
                            S_CONTEXT.sendBroadcast(mIntent);
                            break;
                        case 0:
                            mIntent.setAction("connect_none_action");
                            S_CONTEXT.sendBroadcast(mIntent);
                            break;
                    }
                    break;

                case 4:
                    // Copies the "device_name" bundle entry into the extra of the same name.
                    mIntent = new Intent("MESSAGE_DEVICE_NAME");
                    mIntent.putExtra("device_name",
                            msg.getData().getString("device_name"));
                    S_CONTEXT.sendBroadcast(mIntent);
                    break;

                case 5:
                    // The bundle key "toast" is rebroadcast under the extra key "msg_toast".
                    mIntent = new Intent("MESSAGE_TOAST");
                    mIntent.putExtra("msg_toast", msg.getData().getString
                            ("toast"));
                    S_CONTEXT.sendBroadcast(mIntent);
                    break;

                case 6:
                    // Connection lost and unable-to-connect carry no extras, only the action.
                    mIntent = new Intent("MESSAGE_CONNECTION_LOST");
                    S_CONTEXT.sendBroadcast(mIntent);
                    break;

                case 7:
                    mIntent = new Intent("MESSAGE_UNABLE_CONNECT");
                    S_CONTEXT.sendBroadcast(mIntent);
                    break;
            }
        }
    };

    /**
     * 蓝牙Bluetooth console end
     */

    /**
     * Get current Application instance
     */
    public static Oranger getInstance() {
        // Null until onCreate assigns it.
        return mInstance;
    }

    public String getUserName() {
        // Returns null if setUserName was never called.
        return getSharedPreferences("userinfo",
                MODE_PRIVATE).getString("username", null);
    }

    public String getNickName() {
        return currentUserNick;
    }

    public void setNickName(String nickname) {
        currentUserNick = nickname;
    }

    public void setUserName(String username) {
        // commit writes synchronously, so getUserName right after sees the new value.
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("username", username)
                .commit();
    }

    public String getPassword() {
        return getSharedPreferences("userinfo",
                MODE_PRIVATE).getString("password", null);
    }

    public void setPassword(String pwd) {
        getSharedPreferences("userinfo",
                MODE_PRIVATE).edit().putString("password", pwd).commit();
    }

    public void logout() {

        // callback 参数 true 表示登出成功后需要解绑设备 token
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "环信退出成功");
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void hxLogin(String username, String password) {
        // Asynchronous; the result is only logged, and the credentials are not saved here.
        ChatClient.getInstance().login(username, password, new Callback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "环信登录成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "环信登录失败：" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Returns the name of the running process with the given pid, or null if none matches.
     */
    private String getAppName(int pID) {
        // Walks the running processes and returns the name of the first one whose pid matches. The
        // label lookup runs before processName is assigned, so if getApplicationInfo throws for
        // that process, the exception is swallowed, the loop goes on and the result stays null.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    private void processContactsAndGroups() {
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        // Set right after super.onCreate, so the push and crash setup below can already reach
        // getInstance().
        mInstance = this;
        //HuaWei Push Register
        HMSPushHelper.getInstance().initHMSAgent(this);

        EMPushHelper.getInstance().setPushListener(new PushListener() {
            @Override
            public void onError(EMPushType pushType, long errorCode) {
                EMLog.e("PushClient", "Push client occur a error: " + pushType + " - " + errorCode);
            }
        });

        CustomActivityOnCrash.install(this);
        CustomActivityOnCrash.setDefaultErrorActivityDrawable(R.drawable.ic_launcher);
        // LogLevel.NONE makes Logger print nothing, including the Logger.t calls in
        // SplashActivity.
        final LogLevel logLevel = LogLevel.NONE;
        Logger.init("Oranger").setMethodCount(1).setLogLevel(logLevel).setMethodOffset(2);
        // Set last, so the handler broadcasts and the printer service only work once onCreate has
        // finished.
        S_CONTEXT = this;

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Ends the process after the framework's terminate callback.
        System.exit(0);
    }


    public void setPaientName(String name) {
        this.paientName = name;
    }

    public String getPaientName() {
        return paientName;
    }

    public void setPaientAvatar(String avatar) {
        this.paientAvatar = avatar;
    }

    public String getPaientAvatar() {
        return paientAvatar;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the secondary dex files are loaded before any class in them is
        // needed.
        super.attachBaseContext(base);
        // 分包
        MultiDex.install(this);
    }

    protected void setUserHearder(String username, User user) {
    }

    public void setHXAttrbute() {
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getVerified() {
        return verified;
    }

    /**
     * Plain counter, 0 until set; nothing here increments it.
     */
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
