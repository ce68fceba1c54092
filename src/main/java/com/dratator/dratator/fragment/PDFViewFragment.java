/*
 * Downloads a remote PDF report named by URL in the fragment arguments and renders it inside the
 * fragment with PDFView, showing a page counter and offering to share the report link.
 * downloadFile maps the URL to a local path, then opens a cached copy directly, or shows a
 * progress notice and queues the download on the shared DownloadManager. For a download it
 * registers an anonymous listener that is kept in mDownloadListener and removed in onDestroyView.
 * Sharing goes through a share board built in onCreateView; the chosen platform receives a web
 * link to the remote URL, and CustomShareListener reports each outcome as a toast. On API 23 and
 * later a set of permissions is requested with code 123.
 */
package com.dratator.dratator.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.utils.download.DownloadException;
import com.dratator.dratator.utils.download.DownloadInfo;
import com.dratator.dratator.utils.download.DownloadListener;
import com.dratator.dratator.utils.download.DownloadManager;
import com.dratator.dratator.utils.download.DownloadRequest;
import com.dratator.dratator.utils.download.DownloadResponse;
import com.dratator.dratator.widget.CustomShareBoard;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 类描述：用作于远程获取本地 PDF 文件
 */
public class PDFViewFragment extends BaseFragment implements OnPageChangeListener,
        CustomShareBoard.OnSharedItemClickListener, View.OnClickListener {

    private static final String TAG = "PDF";
    /**
     * Argument key; its value is read as the remote URL of the report.
     */
    public static final String PDF_FILE_PATH = "pdf_file_path";
    private String mFileUrl;
    private String mFilePath;
    Bundle args = new Bundle();
    private Context mContext;
    private TextView title;
    private ImageView barLeftImage, barRightImage, barBottomLine;
    private PDFView pdfView;
    private TextView text;
    private DownloadManager dm;
    /**
     * Keeps the exact listener instance registered in downloadFile, so onDestroyView can remove
     * that same object.
     */
    private DownloadListener mDownloadListener;
    private DownloadInfo mPrepareDownloadInfo;
    /**
     * Built in onCreateView, opened from the right bar image in onClick, and closed in
     * onConfigurationChanged.
     */
    private ShareAction mShareAction;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        args = getArguments();
        mFileUrl = args.getString(PDF_FILE_PATH);
        Logger.t(TAG).d(mFileUrl);

        // Android6.0 检查权限
        if (Build.VERSION.SDK_INT >= 23) {
            String[] showPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                    .READ_LOGS, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
            // Request code 123 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(getActivity(), showPermission, 123);
        }
        // Assigned before the board is built, because each board selection passes this listener to
        // the share it starts.
        mShareListener = new PDFViewFragment.CustomShareListener(getActivity());
        mShareAction = new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The link shared is the remote report URL, not the downloaded file, so
                        // recipients fetch it themselves.
                        UMWeb web = new UMWeb(mFileUrl);
                        web.setTitle("橙意医生");//标题
                        web.setDescription("这是我使用橙意家人设备检测的报告，请您查看！");//描述
                        web.setThumb(new UMImage(getActivity(), R.mipmap.icon));  //缩略图
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();

                    }
                });
        return inflater.inflate(R.layout.fragment_pdf_view, container, false);
    }

    private UMShareListener mShareListener;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        text = (TextView) view.findViewById(R.id.text);
        downloadFile();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        title = (TextView) getActivity().findViewById(R.id.bar_title);
        title.setText("查看报告");
        barLeftImage = (ImageView) getActivity().findViewById(R.id.bar_left_image);
        barRightImage = (ImageView) getActivity().findViewById(R.id.bar_right_image);
        barRightImage.setVisibility(View.VISIBLE);
        barRightImage.setImageResource(R.drawable.ic_zhuanfa);
        // Routes taps on the right bar image to onClick, whose bar_right_image case opens the
        // share board.
        barRightImage.setOnClickListener(this);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        barBottomLine = (ImageView) getActivity().findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);

    }

    private void openShareContent() {
        CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
        shareBoard.setOnSharedItemClickListener(this);
        shareBoard.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                getActivity().finish();
                break;
            case R.id.bar_right_image:
                ShareBoardConfig config = new ShareBoardConfig();
                // Hides the board's page indicator before opening it.
                config.setIndicatorVisibility(false);
                mShareAction.open(config);

                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedItemClick(SHARE_MEDIA shareMedia) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // Only code 123 is handled; grantResults[0] is the result for
                // WRITE_EXTERNAL_STORAGE, the first entry of the requested array.
                if (grantResults.length >= 1) {
                    //读写内存权限
                    int writeResult = grantResults[0];
                }
                break;
        }
    }



    /**
     * 下载文件
     */
    private void downloadFile() {
        mPrepareDownloadInfo = new DownloadInfo();
        mPrepareDownloadInfo.url = mFileUrl;
        mPrepareDownloadInfo.fileName = getNewFileName(mPrepareDownloadInfo.url);

        // A cached file is displayed immediately with no progress notice. Otherwise a progress
        // notice stays up until tryToOpenPdfFile or a matching error hides it.
        if (isDownloaded()) {
            mFilePath = getDownloadedFileName();
            tryToOpenPdfFile();
        } else if (mPrepareDownloadInfo != null && mPrepareDownloadInfo.fileName != null) {

            showProgressNotify(R.string.downloading_report);

            dm = DownloadManager.getInstance(Oranger.S_CONTEXT);
            dm.setDownloadMobileConnection(true);
            dm.addDownload(mPrepareDownloadInfo.url, mPrepareDownloadInfo.fileName, mPrepareDownloadInfo.totalSize);
            Logger.t(1).d("Prepare download file: " + mPrepareDownloadInfo + "|" + mPrepareDownloadInfo.fileName + "|" +
                    mPrepareDownloadInfo.totalSize);

            // The listener is registered only on the download path, so dm and mDownloadListener
            // stay null when the file was already cached.
            dm.AddObserver(mDownloadListener = new DownloadListener() {
                @Override
                public void onProcess(DownloadRequest downloadRequest, long total, long responseLength) {

                }

                @Override
                public void onDownloadComplete(DownloadResponse downloadRequest) {
                    // Every completion reported to this listener opens the report; only the error
                    // path below compares URLs.
                    tryToOpenPdfFile();
                }

                @Override
                public void onDownloadEvent(DownloadRequest downloadRequest, int i) {

                }

                @Override
                public void onDeownloadError(DownloadRequest downloadRequest, DownloadException e) {
                    // The URL check keeps errors from unrelated downloads on the shared manager
                    // from hiding this fragment's progress notice.
                    if (downloadRequest != null && downloadRequest.getUrl().equals(mPrepareDownloadInfo.url)) {
                        hideProgressNotify();
                        Toast.makeText(Oranger.S_CONTEXT, "报告下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 是否已下载了
     */
    private boolean isDownloaded() {
        return DownloadManager.isDownloaded(mPrepareDownloadInfo.url);
    }

    /**
     * 在该手机中的根路径
     */
    private String getDownloadedFileName() {
        if (isDownloaded()) {
            // Adds the download root only when fileName lacks it. Since getNewFileName already
            // adds it, fileName normally comes back unchanged. Returns null when the URL is not
            // recorded as downloaded.
            if (mPrepareDownloadInfo.fileName == null || !mPrepareDownloadInfo.fileName.startsWith(DownloadManager.getDownloadPath())) {
                return DownloadManager.getDownloadPath() + File.separator + mPrepareDownloadInfo.fileName;
            } else {
                return mPrepareDownloadInfo.fileName;
            }
        }
        return null;
    }

    /**
     * 查找路径
     */
    private String getNewFileName(String url) {
        // Uses only the last path segment, so "/reports/r1.pdf?v=2" becomes "<download
        // root>/r1.pdf"; URLs ending in the same segment map to one file.
        String newFileName = DownloadManager.getDownloadPath() + File.separator + Uri.decode(Uri.parse(url).getLastPathSegment());
        newFileName = Uri.decode(newFileName);
        return newFileName;
    }

    /**
     * 打开 PDF 文件
     */
    private void tryToOpenPdfFile() {
        // The progress notice is hidden before loading, so it also disappears when this is reached
        // straight from a cached file.
        hideProgressNotify();
        // PDFView 样式查看
        display(mPrepareDownloadInfo.fullFilePath, false);
    }

    /**
     * PDFView 样式查看
     */
    private void display(String assetFileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage) {
            // With true, the given directory is stored into fullFilePath and shown as the bar
            // title.
            title.setText(mPrepareDownloadInfo.fullFilePath = assetFileName);
        }
        // fileName is resolved with assetFileName as the parent; if assetFileName is null the File
        // is built from fileName alone.
        File filePath = new File(assetFileName, mPrepareDownloadInfo.fileName);
        // Loading always starts at page 0, and each page change is sent to onPageChanged.
        pdfView.fromFile(filePath)
                .defaultPage(0)
                .onPageChange(PDFViewFragment.this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based and the integer addition runs before the string concatenation, so
        // page 0 of 12 shows "1/12".
        text.setText(page + 1 + "/" + pageCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share API so shares that return through another app can
        // finish and reach mShareListener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Pairs with AddObserver in downloadFile, which onViewCreated starts.
        if (dm != null) dm.RemoveObserver(mDownloadListener);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board when the configuration changes.
        mShareAction.close();
    }


    private class CustomShareListener implements UMShareListener {

        /**
         * Held weakly so a pending share callback does not keep the activity alive; get() can
         * return null once the activity is collected.
         */
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the enum name, so only the platform named WEIXIN_FAVORITE gets the "saved"
            // toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list get no success toast; every other platform gets one.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), " 分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                // The failure toast depends on the message text, and the first match wins: a
                // message containing "2008" asks the user to install the app, one mentioning 读写权限
                // asks them to enable storage permission, and any other message is shown after
                // 分享失败.
                if (t.getMessage().contains("2008")) {
                    Toast.makeText(mActivity.get(), "该应用未安装，请安装应用", Toast.LENGTH_SHORT).show();
                } else if (t.getMessage().contains("读写权限")) {
                    Toast.makeText(mActivity.get(), "请检查是否开启读写权限", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.get(), " 分享失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation shows a toast for every platform, with none excluded.
            Toast.makeText(mActivity.get(), " 分享取消", Toast.LENGTH_SHORT).show();
        }

    }

}
