/*
 * Shows a report PDF whose server path comes from the PDF_FILE_PATH extra. It downloads the file
 * once into the download directory and reopens the local copy after that. initData starts a worker
 * thread that either finds the cached file or calls downLoad. The thread then posts
 * DOWNLOAD_SUCCESS with the File, or DOWNLOAD_ERROR, to handler, which runs on the main thread and
 * loads the file into PDFView. PDFView then calls onPageChanged to update the page counter and
 * loadComplete to log the document's metadata and outline.
 */
package com.dratator.dratator.activity.mypaient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.utils.download.DownloadManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ReportJieduActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private ImageView barLeftImage, barRightImage, barBottomLine;
    private TextView title, text;

    private PDFView pdfView;
    private String mFileUrl;// 文件地址
    private File file1;
    /**
     * Intent extra holding the file path relative to the server base URL.
     */
    public static final String PDF_FILE_PATH = "pdf_file_path";
    private final static String TAG = "PDF";
    private FrameLayout frameLayout;

    @Override
    public void onClick( View view ) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_report_jiedu);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled, and only its first result is read; a denial just shows
        // a toast.
        if (requestCode == 123) {
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                if (!writeGranted) {
                    Toast.makeText(this, "请打开文件读取权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void findIDs() {
        frameLayout = (FrameLayout) findViewById(R.id.m_framelayout);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        text = (TextView) findViewById(R.id.text);
    }

    @Override
    public void initData() {
        Intent in = getIntent();
        // The local name is the URL's decoded last segment inside the download directory, so two
        // URLs that end in the same name share one cached file.
        mFileUrl = Const.ServerUrl.Base_url + in.getStringExtra(PDF_FILE_PATH);
        file1 = new File("", getNewFileName(mFileUrl));
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(file1.getAbsolutePath());
                // A file found here is complete, because downLoad renames its .tmp file only after
                // reading the whole body; this path posts success without showing the HUD.
                if( file.exists() ) {
                    Message message = Message.obtain();
                    message.obj = file;
                    message.what = DOWNLOAD_SUCCESS;
                    handler.sendMessage(message);
                    return;
                }
                // The HUD is shown on the UI thread, since this code runs on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SVProgressHUD.showWithStatus(context, "加载中...");
                    }
                });
                // Blocks the worker until the transfer ends, and null means failure; the local
                // file1 shadows the field, so the field is reached through
                // ReportJieduActivity.this.
                final File file1 = downLoad(mFileUrl, ReportJieduActivity.this.file1.getAbsolutePath());


                Message message = Message.obtain();
                if( null != file1 ) {
                    message.obj = file1;
                    message.what = DOWNLOAD_SUCCESS;
                } else {
                    message.what = DOWNLOAD_ERROR;
                }

                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    /**
     * 下载失败
     */
    public static final int DOWNLOAD_ERROR = 2;
    /**
     * The handler is created along with the activity on the main thread, so it binds to the main
     * looper and can touch views. Both cases call hideProgressNotify, even for a cached file where
     * the HUD was never shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                // 下载成功
                case DOWNLOAD_SUCCESS:
                    // 下载成功,返回一个文件 这里使用PDFView 去打开
                    hideProgressNotify();
                    File file = (File) msg.obj;
                    // Opens on the first page with annotations rendered, and sends page-change and
                    // load-complete callbacks to this activity.
                    pdfView.fromFile(file)
                            .defaultPage(0)
                            .onPageChange(ReportJieduActivity.this)
                            .enableAnnotationRendering(true)
                            .onLoad(ReportJieduActivity.this)
                            .load();
                    break;
                case DOWNLOAD_ERROR:
                    hideProgressNotify();
                    Toast.makeText(ReportJieduActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };


    /**
     * PDFView counts pages from zero, so page 0 of 5 shows as 1/5.
     */
    @Override
    public void onPageChanged( int page, int pageCount ) {
        // 页面改变的回调
        text.setText((page + 1) + "/" + pageCount);
    }

    @Override
    public void loadComplete( int nbPages ) {
        // pdf加载完成的回调
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        // Metadata is only logged, at error level, under the PDF tag.
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * 显示pdf文档目录
     */
    public void printBookmarksTree( List<PdfDocument.Bookmark> tableOfContents, String sep ) {
        // Depth-first walk: each level adds one dash to the prefix, so top-level bookmarks log
        // with - and their children with --.
        for (PdfDocument.Bookmark b : tableOfContents) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    /**
     * Returns the file only on HTTP 200. Any other status or exception returns null. The data is
     * written in 1 KB chunks to a temporary file that then replaces any file at localPath.
     */
    public File downLoad( String serverpath, String localPath ) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        File tempFile = null;
        try {
            URL url = new URL(serverpath);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only connecting has a 5 second limit; no read timeout is set, so a stalled transfer
            // holds the worker thread.
            httpURLConnection.setConnectTimeout(5000);
            if( httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                inputStream = httpURLConnection.getInputStream();
                File file = new File(localPath);
                tempFile = new File(localPath + ".tmp");
                fileOutputStream = new FileOutputStream(tempFile);
                byte[] bytes = new byte[1024];
                int len;
                while( (len = inputStream.read(bytes)) != -1 ) {
                    fileOutputStream.write(bytes, 0, len);
                }
                fileOutputStream.flush();
                // Closed before the rename so every byte is written out; it is set to null so the
                // finally block does not close it a second time.
                fileOutputStream.close();
                fileOutputStream = null;
                // If the rename fails the method returns null, and the finally block then deletes
                // the .tmp file.
                if( !tempFile.renameTo(file) ) {
                    return null;
                }
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed URL or an I/O error mid-stream, ends at the null
            // return below.
            Log.e("NewPDFViewFragment", String.valueOf(e.getMessage()));
        } finally {
            try {
                if( fileOutputStream != null ) {
                    fileOutputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            if( httpURLConnection != null ) {
                httpURLConnection.disconnect();
            }
            // Left only by a failed download or rename; after a rename it no longer exists.
            if( tempFile != null ) {
                tempFile.delete();
            }
        }
        return null;
    }

    /**
     * 获取文件名
     */
    public static String getFileName( String url ) {
        // Takes everything after the last slash; a URL without a slash comes back whole, because
        // lastIndexOf gives -1.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        return filename;
    }

    private String getNewFileName( String path ) {
        // Decodes the last path segment so the cached name is readable, for example a%20b.pdf
        // becomes a b.pdf, then joins it to the download directory.
        path = Uri.decode(Uri.parse(path).getLastPathSegment());// 解决名称的中文乱码
        return Uri.decode(DownloadManager.getDownloadPath() + File.separator + path);
    }


}
