/*
 * Loads a remote PDF, given by URL in the fragment arguments, and shows it with the device's PDF
 * app or, failing that, with an embedded MuPDF reader. downloadFile maps the URL to a path under
 * the download directory. A file that is already present is opened at once; otherwise the download
 * goes to the shared DownloadManager. Because the fragment observes the manager from onAttach to
 * onDetach, each completion or error reaches it, and the callbacks act only on the matching URL.
 * Opening first fires an ACTION_VIEW intent and finishes the host; when that throws, openPdfFile
 * builds a MuPDFCore and adds a reader view to mainLayout, and onDestroy releases that core.
 */
package com.dratator.dratator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.utils.download.DownloadException;
import com.dratator.dratator.utils.download.DownloadInfo;
import com.dratator.dratator.utils.download.DownloadListener;
import com.dratator.dratator.utils.download.DownloadManager;
import com.dratator.dratator.utils.download.DownloadRequest;
import com.dratator.dratator.utils.download.DownloadResponse;
import com.dratator.dratator.widget.CustomShareBoard;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 类描述：用作于远程获取本地 PDF 文件
 */
public class FragmentPdfView extends Fragment implements DownloadListener, CustomShareBoard.OnSharedItemClickListener, View.OnClickListener {
    /**
     * Argument key; onCreateView reads its value as the remote URL of the PDF, not as a local
     * path.
     */
    public static final String PDF_FILE_PATH = "pdf_file_path";
    private static final String TAG = "PDF";
    private String mFileUrl;
    /**
     * Local path of the PDF, set from getDownloadedFileName before opening; openFile later
     * overwrites it with only the last path segment.
     */
    private String mFilePath;
    Bundle args = new Bundle();
    private Context mContext;
    private TextView title;
    private ImageView barLeftImage, barRightImage, barBottomLine;
    private DownloadManager dm;
    /**
     * Built anew by downloadFile; its url is what the download callbacks compare against, and
     * fileName is the full target path from getNewFileName.
     */
    private DownloadInfo mPrepareDownloadInfo;
    /**
     * Non-null only while a document is open; openFile and openBuffer both assign it directly, and
     * onDestroy releases and clears it.
     */
    private MuPDFCore core;
    private MuPDFReaderView mDocView;
    private RelativeLayout mainLayout;
    private SearchTask mSearchTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // getArguments must hold a bundle here; a fragment created without arguments fails on the
        // next line with a NullPointerException.
        args = getArguments();
        mFileUrl = args.getString(PDF_FILE_PATH);
        Logger.t(TAG).d(mFileUrl);
        return inflater.inflate(R.layout.pdf_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        // Looked up before downloadFile because an already downloaded file is opened
        // synchronously, and the fallback reader adds itself to this layout.
        mainLayout = (RelativeLayout) view.findViewById(R.id.wv_code);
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
        barRightImage.setVisibility(View.GONE);
        barRightImage.setImageResource(R.drawable.ic_zhuanfa);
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
        // Only the back id and the right-image id are handled; the back id finishes the host and
        // the right-image id shows the custom share board with this fragment as its item listener.
        switch (v.getId()) {
            case R.id.actionbar_back:
                getActivity().finish();
                break;
            case R.id.actionbar_right_img:
                openShareContent();
                break;
            default:
                break;
        }
    }

    /**
     * Choices made on the custom share board are accepted but have no effect.
     */
    @Override
    public void onSharedItemClick(SHARE_MEDIA shareMedia) {

    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        mPrepareDownloadInfo = new DownloadInfo();
        mPrepareDownloadInfo.url = mFileUrl;
        mPrepareDownloadInfo.fileName = getNewFileName(mPrepareDownloadInfo.url);

        // A cached file is opened immediately. Otherwise the download is queued, and the file is
        // opened later by onDownloadComplete through the observer registered in onAttach.
        if (isDownloaded()) {
            mFilePath = getDownloadedFileName();
            tryToOpenPdfFile();
        } else if (mPrepareDownloadInfo != null && mPrepareDownloadInfo.fileName != null) {

            dm = DownloadManager.getInstance(Oranger.S_CONTEXT);
            // Lets the shared manager download over a mobile connection as well as other networks.
            dm.setDownloadMobileConnection(true);
            dm.addDownload(mPrepareDownloadInfo.url, mPrepareDownloadInfo.fileName, mPrepareDownloadInfo.totalSize);
            Logger.t(1).d("Prepare download file: " + mPrepareDownloadInfo + "|" + mPrepareDownloadInfo.fileName + "|" +
                    mPrepareDownloadInfo.totalSize);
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
            // Prefixes the download root only when fileName lacks it. getNewFileName already adds
            // the root, so normally fileName comes back unchanged. Returns null when the URL is
            // not recorded as downloaded.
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
        // Takes only the URL's last path segment, so a URL ending "/reports/r1.pdf?v=2" maps to
        // "<download root>/r1.pdf". Two URLs with the same last segment share one local file.
        String newFileName = DownloadManager.getDownloadPath() + File.separator + Uri.decode(Uri.parse(url).getLastPathSegment());
        newFileName = Uri.decode(newFileName);
        return newFileName;
    }

    /**
     * 用第三方应用打开 PDF 文件
     */
    private void tryToOpenPdfFile() {
        // The file URI and PDF MIME type let any installed viewer accept the intent; NEW_TASK lets
        // it start outside this task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        uri = Uri.fromFile(new File(mFilePath));
        intent.setDataAndType(uri, "application/pdf");

        try {
            // On success the host activity finishes, so the embedded reader is never built. If
            // startActivity throws, openPdfFile is tried instead, and any exception it throws is
            // swallowed.
            getActivity().startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {

            try {
                // 找不到后，用本地方式打开
                openPdfFile();
            } catch (Exception ee) {
            }
        }

    }

    /**
     * 用本地方式打开 PDF
     */
    private void openPdfFile() {
        Logger.t(TAG).d("openFile: " + mFilePath);
        try {
            // openFile also replaces mFilePath with the file's base name as a side effect, while
            // core is opened from the full path.
            core = openFile(Uri.decode(mFilePath));

            //有些 PDF 打开后的页数会是 0，视为打开失败
            if (core != null && core.countPages() == 0) {
                core = null;
            }
            //页数无效时记录文档未能打开
            if (core == null || core.countPages() == 0 || core.countPages() == -1) {
                Logger.t(TAG).e("Document Not Opening");
            }
            if (core != null) {
                // The override returns early once core is null, for example after onDestroy, so
                // page moves never reach the reader with a released document.
                mDocView = new MuPDFReaderView(getActivity()) {
                    @Override
                    protected void onMoveToChild(int i) {
                        if (core == null)
                            return;
                        super.onMoveToChild(i);
                    }
                };
                mDocView.setAdapter(new MuPDFPageAdapter(mContext, core));

                // The reader view is added only when core is non-null; a failed open leaves the
                // layout empty with just a log line.
                mainLayout.addView(mDocView);
            }
        } catch (Exception e) {
            Logger.t(TAG).e("openFile: ", e);
        }
    }

    public void search(int direction, String text) {
        // Passes the page of the last search hit when SearchTaskResult holds one, else -1,
        // together with the page now on screen. It requires both mDocView and mSearchTask to be
        // set.
        int displayPage = mDocView.getDisplayedViewIndex();
        SearchTaskResult r = SearchTaskResult.get();
        int searchPage = r != null ? r.pageNumber : -1;
        mSearchTask.go(text, direction, displayPage, searchPage);
    }

    /**
     * 尝试打开一个 PDF文本 buffer
     */
    private MuPDFCore openBuffer(byte[] buffer) {
        Logger.t(TAG).d("Trying to open byte buffer");
        try {
            // Assigns the shared core field as well as returning it, so a failed call leaves any
            // previous core in the field.
            core = new MuPDFCore(mContext, buffer);
        } catch (Exception e) {
            Logger.t(TAG).e("openBuffer", e);
            return null;
        }
        return core;
    }

    /**
     * 尝试打开一个 PDF文本 file
     */
    private MuPDFCore openFile(String filename) {
        // Keeps the text after the last '/', e.g. "/sdcard/dl/r1.pdf" gives mFilePath "r1.pdf"; a
        // name without '/' is kept whole.
        int lastSlashPos = filename.lastIndexOf('/');
        mFilePath = new String(lastSlashPos == -1 ? filename : filename.substring(lastSlashPos + 1));
        try {
            core = new MuPDFCore(mContext, filename);
        } catch (Exception e) {
            Logger.t(TAG).e("openFile", e);
            return null;
        }
        return core;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any running search when the fragment leaves the foreground.
        if (mSearchTask != null)
            mSearchTask.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration is paired with RemoveObserver in onDetach, so callbacks arrive only while
        // the fragment is attached.
        DownloadManager dm = DownloadManager.getInstance(getActivity().getApplicationContext());
        dm.AddObserver(this);
    }

    @Override
    public void onDetach() {
        DownloadManager dm = DownloadManager.getInstance(getActivity().getApplicationContext());
        dm.RemoveObserver(this);
        super.onDetach();
    }

    @Override
    public void onProcess(DownloadRequest downloadRequest, long total, long responseLength) {
    }

    @Override
    public void onDownloadComplete(DownloadResponse downloadRequest) {
        Logger.t(TAG).e("onDownloadComplete", downloadRequest);

        // The observer receives callbacks for every download on the singleton manager, so only the
        // URL this fragment requested triggers an open.
        if (downloadRequest != null && mPrepareDownloadInfo != null
                && downloadRequest.getUrl().equals(mPrepareDownloadInfo.url)) {
            mFilePath = getDownloadedFileName();
            tryToOpenPdfFile();
        }
    }

    @Override
    public void onDownloadEvent(DownloadRequest downloadRequest, int state) {
    }


    @Override
    public void onDeownloadError(DownloadRequest downloadRequest, DownloadException exception) {
        Logger.t(TAG).e("onDeownloadError", downloadRequest);
        if (downloadRequest != null && mPrepareDownloadInfo != null
                && downloadRequest.getUrl().equals(mPrepareDownloadInfo.url)) {
            // A failure toast is shown only for this fragment's URL; other downloads' errors are
            // only logged.
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the MuPDF core; clearing the field afterwards also makes the onMoveToChild
        // guard return early.
        if (core != null)
            core.onDestroy();
        core = null;
        super.onDestroy();
    }
}
