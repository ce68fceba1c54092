/*
 * Checks one runtime permission for an activity and, when it is not yet granted, starts the system
 * request with the caller's request code. The storage and camera helpers only pick which
 * permission to check.
 */
package com.dratator.dratator.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    //已授权返回true，否则申请权限(结果回到onRequestPermissionsResult)并返回false
    private static boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives later in the activity's onRequestPermissionsResult, so a false
        // return means wait, not denied.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean isStoragePermission(Activity activity, int requestCode) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public static boolean isCameraPermission(Activity activity, int requestCode) {
        return check(activity, Manifest.permission.CAMERA, requestCode);
    }
}
