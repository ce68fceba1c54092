/*
 * Grab bag of app helpers: network and permission checks, toasts, server-path completion, the
 * logout sequence, bitmap capture and saving, unsigned byte sums and checksums, date conversions
 * and gzip. The date helpers read timestamps as seconds and use the device's default time zone.
 */
package com.dratator.dratator.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dratator.dratator.Const;
import com.dratator.dratator.LocalConfig;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.activity.mycenter.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg, int duration) {
        // duration is read as milliseconds: anything above 2000 picks the long toast, otherwise
        // the short one.
        Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void ShowToastMsg(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    //相对路径补全为服务器地址
    public static String AvatarHaveHttp(String avatar) {
        // Null, empty and http or https addresses come back unchanged. "img/a.png" becomes
        // Base_url + "/img/a.png", and a leading slash is not doubled.
        if (TextUtils.isEmpty(avatar) || avatar.startsWith("http")) {
            return avatar;
        }
        return Const.ServerUrl.Base_url + (avatar.startsWith("/") ? "" : "/") + avatar;
    }

    //登录失效：清除会话后回到登录页
    public static void authLogout(Activity activity) {
        // The steps run in this order: close the main screen, clear stored user data, log out the
        // app session and reset the latest IM user. Only then does login open in a new task whose
        // CLEAR_TASK flag drops the old back stack.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        Preferences.resetUserInfo();
        Oranger.getInstance().logout();
        LocalConfig.resetLatestIMUser();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null) {
            return false;
        }
        boolean ok = false;
        // The stream closes before the optional recycle. An IOException is logged and gives false,
        // and the bitmap is still recycled when asked.
        try (FileOutputStream os = new FileOutputStream(file)) {
            ok = src.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return ok;
    }

    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        // The height is the sum of the children's heights, so the whole scrolled content is
        // captured. Before layout every size is 0, and the Math.max guards give a 1x1 bitmap
        // because createBitmap rejects zero sizes.
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(h, 1), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the background is painted white before the view draws.
        canvas.drawColor(0xffffffff);
        scrollView.draw(canvas);
        return bitmap;
    }

    //定位权限(扫描蓝牙需要)
    public static boolean BleCanBeUse(Activity activity) {
        // This only checks fine location; it never asks the user.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static int Byte2Int(byte b) {
        return b & 0xFF;
    }

    public static int CalcSum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // Bytes are added as unsigned values and the sum is not truncated: {0xFF, 0x01} gives
            // 256.
            sum += b & 0xFF;
        }
        return sum;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two upper-case digits: {0x0A, 0xFF} gives "0AFF", and an empty
            // array gives "".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static int toHex(byte b) {
        // The two nibbles are read as decimal digits: 0x25 gives 25.
        return (b >> 4 & 0xF) * 10 + (b & 0xF);
    }

    public static int getXor(byte[] data) {
        int xor = 0;
        for (byte b : data) {
            xor ^= b & 0xFF;
        }
        return xor;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //秒 -> yyyy-MM-dd
    public static String getLongToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    //秒 -> MM-dd
    public static String getDateToString(long time) {
        return new SimpleDateFormat("MM-dd").format(new Date(time * 1000));
    }

    //yyyy-MM-dd -> 秒
    public static String getTime(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    //毫秒时间差 -> x小时x分x秒
    public static String getTimeDifference(long start, long end) {
        // Example: 3,725,000 ms is 3725 s, which gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600
        // - 120 = 5 seconds.
        long diff = (end - start) / 1000;
        long hour = diff / 3600;
        long minute = diff / 60 - hour * 60;
        long second = diff - hour * 3600 - minute * 60;
        return hour + "小时" + minute + "分" + second + "秒";
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //秒 -> yyyy-MM-dd HH:mm
    public static String stampToDate(String stamp) {
        // stamp is seconds as text and is trimmed first; text that is not a whole number throws
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(stamp.trim()) * 1000));
    }

    //生日(yyyy-MM-dd) -> 周岁
    public static String getAge(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday.trim()));
        } catch (ParseException e) {
            return "0";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One is subtracted when this year's birthday has not come yet. Someone born in June and
        // checked in May of the year 24 years later is 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }

    //年龄 -> 出生年份
    public static int getBirthday(int age) {
        return Calendar.getInstance().get(Calendar.YEAR) - age;
    }

    public static class Compress {
        public static byte[] byteCompress(byte[] data) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // close must come before toByteArray, because it writes the remaining compressed data
            // and the gzip trailer.
            gzip.close();
            return out.toByteArray();
        }
    }
}
