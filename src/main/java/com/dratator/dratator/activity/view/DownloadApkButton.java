/*
 * Text button that downloads an APK and hands it to the system installer. setDownloadInfo must run
 * first, because it fixes the target file in the app's external downloads directory. A click
 * either installs an already complete file or starts a background thread that streams the url to
 * that file. The thread posts percentage text to the button, and on success the text switches and
 * the installer opens.
 */
package com.dratator.dratator.activity.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dratator.dratator.utils.APPFileProvider;
import com.dratator.dratator.utils.download.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of a DownloadInfo on click, showing the progress, then opens the installer.
 */
public class DownloadApkButton extends DownloadButton implements View.OnClickListener {

    private DownloadInfo info;
    /**
     * Set on the UI thread before the worker starts and cleared by the worker when it ends; while
     * it is true, clicks are ignored.
     */
    private boolean running;

    public DownloadApkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setDownloadInfo(DownloadInfo info) {
        this.info = info;
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        info.fullFilePath = new File(dir, info.fileName).getAbsolutePath();
        setText("立即下载");
    }

    @Override
    public void onClick(View v) {
        if (info == null || running) {
            return;
        }
        final File file = new File(info.fullFilePath);
        // A file whose length equals totalSize counts as complete and is installed without
        // downloading again. totalSize is reset from the file after each successful download, so a
        // second click installs at once.
        if (file.exists() && file.length() > 0 && file.length() == info.totalSize) {
            install(file);
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(file);
                running = false;
                // Posted because this runs on the worker thread, and view text may only be changed
                // on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            setText("安装");
                            install(file);
                        } else {
                            setText("下载失败，点击重试");
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
            if (conn.getResponseCode() != 200) {
                return false;
            }
            // getContentLength returns -1 when the server sends no length, and the percentage
            // below then stays 0.
            info.totalSize = conn.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                // For a 2,000,000-byte file after 500,000 bytes this gives 25; one post is made
                // per read of up to 8 KB.
                final int pct = info.totalSize > 0 ? (int) (done * 100 / info.totalSize) : 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setText("下载中 " + pct + "%");
                    }
                });
            }
            out.close();
            in.close();
            info.totalSize = file.length();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void install(File file) {
        Uri uri = APPFileProvider.getUriForFile(getContext(), "com.dratator.dratator.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the intent start from a context that may not be an activity, and the read
        // grant lets the installer open the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
