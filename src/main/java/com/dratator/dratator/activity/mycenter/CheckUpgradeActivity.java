/*
 * Shows the installed version and device details, and asks SettingApi whether a newer build
 * exists. findIDs fills the static fields, reads the package info and then calls getNewVersion.
 * The CheckUpgradeResult reply compares the server's versionCode with the installed one. Only when
 * the server's code is higher does findNewVersion reveal the version layout and give
 * DownloadApkButton the download URL and file name. The comparison reads mPkgInfo, so
 * getPackageInfo has to run before the request goes out.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.view.DownloadApkButton;
import com.dratator.dratator.activity.view.DownloadButton;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.UpgradeInfo;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.SettingApi;
import com.dratator.dratator.utils.download.DownloadInfo;

public class CheckUpgradeActivity extends BaseActivity {

    private PackageInfo mPkgInfo;
    /**
     * One SettingApi per screen, created together with the activity.
     */
    private SettingApi mApi = new SettingApi();
    private TextView mVersion, mDesc, mVersionName, mPublishTime;
    private TextView mDescTitle;
    private View mVersionLayout;

    private DownloadApkButton downloadButton;

    @Override
    public void setContentView() {
        setContentView(R.layout.check_upgrade);
    }

    @Override
    public void findIDs() {
        mDescTitle = (TextView) findViewById(R.id.upgrade_desc_title);
        mDesc = (TextView) findViewById(R.id.upgrade_desc);
        mVersion = (TextView) findViewById(R.id.version);
        mVersionName = (TextView) findViewById(R.id.upgrade_version);
        mVersionLayout = findViewById(R.id.version_layout);
        mPublishTime = (TextView) findViewById(R.id.upgrade_time);

        downloadButton = (DownloadApkButton) findViewById(R.id.download_btn);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.upgrade_app);

        mPkgInfo = getPackageInfo();
        // R.string.version is a format string filled with the installed versionName.
        String version = getString(R.string.version, mPkgInfo.versionName);
        mVersion.setText(version);

        ((TextView) findViewById(R.id.device_model)).setText("Model: " + Build.MODEL);
        ((TextView) findViewById(R.id.device_os)).setText("Release: " + Build.VERSION.RELEASE + " SDK: " + Build.VERSION.SDK_INT);

        // Sent last, after mPkgInfo is set, because the reply handler compares against
        // mPkgInfo.versionCode.
        getNewVersion();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back) {
            finish();
        }
    }

    @Override
    public void setListener() {

    }

    private void getNewVersion() {
        mApi.checkUpgrade(new CheckUpgradeResult());
    }

    private class CheckUpgradeResult implements BaseApi.ResponseListener<UpgradeInfo> {

        /**
         * Errors are ignored, leaving only the installed version on screen.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(Result<UpgradeInfo> result) {
            // Example: installed versionCode 12 and server 13 shows the update; equal codes or an
            // empty reply change nothing.
            if (result != null && result.data != null && result.data.versionCode > mPkgInfo.versionCode) {
                findNewVersion(result.data);
            }
        }
    }

    private void findNewVersion(UpgradeInfo info) {
        // The reply may arrive after the screen has started closing; its views are then left
        // alone.
        if (isFinishing()) {
            return;
        }

        mVersionLayout.setVisibility(View.VISIBLE);
        mDescTitle.setText(R.string.find_new_version);
        mDesc.setText(info.description);
        String version = getString(R.string.version, info.versionName);
        mVersionName.setText(version);

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = info.downloadUrl;
        // The local file name is derived from the download URL by DownloadButton.getFileName.
        downloadInfo.fileName = DownloadButton.getFileName(info.downloadUrl);
        downloadButton.setDownloadInfo(downloadInfo);
    }


    /**
     * Looks up this app's own package; on NameNotFoundException it returns null.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = getPackageManager();
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo;
    }
}
