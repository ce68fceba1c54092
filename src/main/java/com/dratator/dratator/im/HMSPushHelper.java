package com.dratator.dratator.im;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Glue to Huawei push (HMS). The HMS agent is not part of this build, so on a Huawei device it only
 * logs that HMS push is wanted; other devices use the IM connection alone.
 */
public class HMSPushHelper {
    private static final String TAG = "HMSPushHelper";
    private static HMSPushHelper instance;
    private boolean isUseHMSPush = false;

    public static synchronized HMSPushHelper getInstance() {
        if (instance == null) {
            instance = new HMSPushHelper();
        }
        return instance;
    }

    public void initHMSAgent(Application application) {
        isUseHMSPush = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void connectHMS(Activity activity) {
        if (isUseHMSPush) {
            Log.i(TAG, "HMS agent not available, push goes through the IM connection");
        }
    }

    public void getHMSPushToken() {
        if (isUseHMSPush) {
            Log.i(TAG, "no HMS push token without the HMS agent");
        }
    }
}
