/*
 * Renders a ScrollView's full content to a JPEG in the app's external files DCIM area and can
 * offer it through the system share sheet. screenShot hands off to shot. shot runs only after the
 * storage permission check passes, names the file by the current time, saves the bitmap through
 * Utils.save, records the path, requests a media scan and shows a toast. sharePic clears the
 * recorded path, takes a shot on the same thread, and then shares only if the path was set again.
 * All state is kept in static fields shared by every caller.
 */
package com.dratator.dratator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

public class ScreenSHotAndShare {


    /**
     * Static state that lasts across calls. sharepath holds the path of the last save that
     * succeeded; sharePic clears it before each shot.
     */
    public static String sharepath, screenname;
    /**
     * Full path of the latest attempted shot, set even when saving then fails.
     */
    public static String fileName;


    public static void screenShot(Activity activity, ScrollView mScrollView) {
        shot(activity, mScrollView);

    }

    private static void shot(Activity activity, ScrollView mScrollView) {
        // When the permission check returns false, nothing happens and sharepath keeps its current
        // value.
        if (PermissionUtils.isStoragePermission(activity, 100)) {
            // The name has one-second resolution, so two shots in the same second target the same
            // file.
            screenname = DateUtil.getDatetoSecondToString(System.currentTimeMillis());
            // Brand names are compared case-sensitively. "xiaomi", "HUAWEI" and "Huawei" save into
            // a "DCIM/Camera" subfolder, and every other brand into the standard DCIM folder.
            if (Build.BRAND.equals("xiaomi")) {
                fileName = activity.getExternalFilesDir("DCIM/Camera").getPath() + "/" + screenname + ".jpg";
            } else if (Build.BRAND.equals("HUAWEI") || Build.BRAND.equals("Huawei")) {
                fileName = activity.getExternalFilesDir("DCIM/Camera").getPath() + "/" + screenname + ".jpg";
            } else {
                fileName = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + screenname + ".jpg";
            }
            Log.i("brand", Build.BRAND);
            File imageFile = new File(fileName);
            try {
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                // sharepath is set only when Utils.save returns true; a false result shows no
                // toast.
                if (Utils.save(Utils.getScrollViewBitmap(mScrollView), imageFile, Bitmap.CompressFormat.JPEG, true)) {
                    sharepath = imageFile.getAbsolutePath();
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
                    Toast.makeText(activity, "截图已保持至 " + imageFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while creating or saving the file shows this failure toast, and
                // sharepath is not set.
                Toast.makeText(activity, "截图保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * sharepath is cleared before the shot and checked after it, so nothing is shared if this
     * shot fails.
     */
    public static void sharePic(Activity activity, ScrollView mScrollView) {
        sharepath = null;
        screenShot(activity, mScrollView);
        //分享图片
        if (sharepath != null) {
            //由文件得到uri
            File image = new File(sharepath);
            image.exists();
            //用ContentProvider替代file
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // From Android N onward, a content URI from the provider authority replaces the file
            // URI, with a read grant for the receiving app.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,APPFileProvider.getUriForFile(activity, "com.dratator.dratator.provider",image));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //临时赋予读取Uri所指的内容
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            }
            shareIntent.setType("image/*");
            // Shows a chooser titled with the app's name rather than sending straight to one app.
            activity.startActivity(Intent.createChooser(shareIntent, "橙意医生"));
        }
    }

    /**
     * 保存文件到MediaStore
     *
     * @return 插入后的图片地址，失败时为空串
     */
    private static String insertImageToSystem(Context context, String filePath) {
        String urlString = "";
        try {
            urlString = MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, screenname, "我的分享");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return urlString;
    }
}
