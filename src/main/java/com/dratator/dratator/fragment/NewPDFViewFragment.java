/*
 * Shows a report whose URL arrives in the fragment arguments, either as a PDF page viewer or, for
 * any other extension, as a web page, and lets the user share or thermally print the downloaded
 * copy. onViewCreated starts a worker thread that saves the URL to a local file, and that thread
 * hands the result back through the handler, which loads the PDF view on success. The same local
 * path in file1 is reused later by the share action and by bitmap printing, so both depend on that
 * download having finished. Printing writes a fixed command sequence to the printer service held
 * by the Oranger singleton.
 */
package com.dratator.dratator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.PrinterSetting;
import com.dratator.dratator.activity.printer.Command;
import com.dratator.dratator.activity.printer.PrintPicture;
import com.dratator.dratator.activity.printer.PrinterCommand;
import com.dratator.dratator.utils.ReportFileProvider;
import com.dratator.dratator.utils.download.DownloadManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Report Details Fragment
 */

public class NewPDFViewFragment extends BaseFragment implements OnPageChangeListener, View.OnClickListener {

    private TextView text;
    /**
     * Starts as an empty Bundle but onCreateView replaces it with getArguments(), so the fragment
     * must be created with arguments that hold PDF_FILE_PATH.
     */
    Bundle args = new Bundle();
    private PDFView pdfView;
    private FrameLayout frameLayout;
    private WebView mWebView;
    private String mFileUrl;
    /**
     * The download thread posts the literal what values 1 and 2, so these constants must stay
     * equal to them for the handler switch to match.
     */
    public static final int DOWNLOAD_ERROR = 2;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final String PDF_FILE_PATH = "pdf_file_path";
    private TextView title;
    private ImageView barLeftImage, barRightImage, barBottomLine;
    private Context mContext;
    /**
     * Local copy of the report, named by getNewFileName and shared by the download,
     * openShareAction and Print_BMP.
     */
    private File file1;
    private static final String TAG = "PDF";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the handler's error toast, which runs after the download thread finishes.
        mContext = getActivity();
        args = getArguments();
        mFileUrl = args.getString(PDF_FILE_PATH);
        Logger.t(TAG).d(mFileUrl);
        Log.e(TAG, "onCreateView: " + mFileUrl);
        return inflater.inflate(R.layout.fragment_pdf_view, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 is the request code used in onClick; only grantResults[0] is read, which belongs
        // to WRITE_EXTERNAL_STORAGE, the first permission in that request.
        if (requestCode == 10001 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openShareAction();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.open_file_quanxian),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initActionBar looks up bar views in the host activity, so the fragment must already be
        // attached here.
        initActionBar();
        frameLayout = (FrameLayout) view.findViewById(R.id.m_framelayout);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        text = (TextView) view.findViewById(R.id.text);
        mWebView = (WebView) view.findViewById(R.id.m_webview);
        Log.e(TAG, "onViewCreated: " + mFileUrl);
        file1 = new File("", getNewFileName(mFileUrl));
        // The download blocks on the network, so it runs off the main thread and reports back
        // through the handler; it runs for every file type, so PNG reports are on disk for
        // printing and sharing too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(file1.getAbsolutePath());
                showProgressNotify(R.string.downloading_report);
                File fileResult = downLoad(mFileUrl, file1.getAbsolutePath());
                Message message = Message.obtain();
                if (fileResult != null) {
                    message.obj = fileResult;
                    message.what = 1;
                } else {
                    message.what = 2;
                }
                handler.sendMessage(message);
            }
        }).start();

        // The type is the last three characters, so the URL must have at least three:
        // ".../report.PDF" gives "PDF", lowercased to "pdf", and shows the PDF container, while
        // ".../report.png" loads the URL in the WebView instead.
        String fileType = mFileUrl.substring(mFileUrl.length() - 3, mFileUrl.length());
        if (fileType.toLowerCase().equals("pdf")) {
            frameLayout.setVisibility(View.VISIBLE);

            mWebView.setVisibility(View.GONE);

        } else {

            mWebView.setVisibility(View.VISIBLE);

            frameLayout.setVisibility(View.GONE);

            mWebView.loadUrl(mFileUrl);

            // Loading the URL and returning true keeps link navigation inside this WebView rather
            // than passing it to another app.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用WebView加载显示url
                    view.loadUrl(url);
                    //返回true
                    return true;
                }
            });



            // Mixed-content mode only exists from API 21, so both it and the software layer are
            // set only on those versions.
            if (Build.VERSION.SDK_INT >= 21) {
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            WebSettings webSettings = mWebView.getSettings();
            //支持js脚本
            webSettings.setJavaScriptEnabled(true);

            //支持缩放
            webSettings.setSupportZoom(true);
            //显示放大缩小按钮
            webSettings.setBuiltInZoomControls(true);
            // 设置WebView是否使用预览模式加载界面。
            webSettings.setUseWideViewPort(true);
            // 设置WebView布局方式：
            // 设置 WebView 推荐使用的窗口。使用 wideViewport
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
            webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            // Keeps the page hidden behind the progress indicator until loading reaches 100; the
            // indicator is shared with the background download, so a hide from either one ends it.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        // 网页加载完毕，关闭ProgressDialog
                        mWebView.setVisibility(View.VISIBLE);
                        hideProgressNotify();
                    } else {
                        showProgressNotify(R.string.downloading_report);
                        mWebView.setVisibility(View.GONE);
                    }
                }

            });


        }


    }

    /**
     * Binds the host activity's shared title bar: title, back button that finishes the activity,
     * share button, and the print button only for one printer type.
     */
    private void initActionBar() {

        title = (TextView) getActivity().findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.view_report));
        barLeftImage = (ImageView) getActivity().findViewById(R.id.bar_left_image);

        barRightImage = (ImageView) getActivity().findViewById(R.id.bar_right_image);
        barRightImage.setVisibility(View.VISIBLE);
        barRightImage.setImageResource(R.drawable.fenxiang);

        barRightImage.setOnClickListener(this);
        barLeftImage.setVisibility(View.VISIBLE);

        barLeftImage.setOnClickListener(new View.OnClickListener() {
            // 回退
            @Override
            public void onClick(View view) {

                getActivity().finish();

            }
        });

        barBottomLine = (ImageView) getActivity().findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);

        // Mode 0 is private; the default 0 means no saved printer, and the second button appears
        // only when the stored id equals R.id.remin_printer, so bar_right_2_image clicks can
        // arrive only in that case.
        SharedPreferences settings = getActivity().getSharedPreferences("printer_info", 0);
        int printerId = settings.getInt("printer_id", 0);

        if (printerId == R.id.remin_printer) {
            ImageView rightbt2 = (ImageView) getActivity().findViewById(R.id.bar_right_2_image);
            rightbt2.setVisibility(View.VISIBLE);
            rightbt2.setOnClickListener(this);
        }
    }

    /**
     * Only a 200 response is written to pathUrl, copied 1024 bytes at a time; any other status or
     * any exception returns null. Only a 5-second connect timeout is set, so a slow body can still
     * block this thread. The finally block closes the streams again, which is harmless after the
     * normal close.
     */
    public File downLoad(String mUrl1, String pathUrl) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(mUrl1);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                //创建一个文件
                File file = new File(pathUrl);
                fos = new FileOutputStream(file);
                // 读取网络流，边读边写。
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                return file;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NewPDFViewFragment", String.valueOf(e.getMessage()));
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the text after the last '/': "a/b/c.pdf" gives "c.pdf", and a string without '/'
     * comes back whole because lastIndexOf gives -1 and substring starts at 0.
     */
    public static String getFileName(String pathandname) {
        return pathandname.substring(pathandname.lastIndexOf("/") + 1);
    }

    private String getNewFileName(String url) {
        // The last path segment is decoded twice more, and File.getName then keeps only the part
        // after any separator the decoding produced: a decoded "x/report.pdf" becomes
        // "report.pdf", saved directly in the download directory.
        String name = Uri.decode(Uri.decode(Uri.parse(url).getLastPathSegment()));
        if (name != null) {
            name = new File(name).getName();
        }
        String newFilename = Uri.decode(DownloadManager.getDownloadPath()) + File.separator + name;
        return newFilename;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, which
     * lets the worker thread hand results back to that thread for UI work.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The download may end after the user has left the screen.
            if (!isAdded()) return;
            switch (msg.what) {
                case DOWNLOAD_ERROR:
                    hideProgressNotify();
                    Toast.makeText(mContext, getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_SUCCESS:
                    hideProgressNotify();
                    File file = (File) msg.obj;

                    // Only paths ending in "pdf" go to the PDF viewer; other downloads just stay
                    // on disk for sharing or printing.
                    if (file.getAbsolutePath().endsWith("pdf")) {
                        pdfView.fromFile(file)
                                .defaultPage(0)
                                .onPageChange(NewPDFViewFragment.this)
                                .load();
                    }

                    break;
            }
        }
    };

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer numbers pages from zero, so page 0 of 5 shows "1/5".
        text.setText(page + 1 + "/" + pageCount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                getActivity().finish();
                break;
            case R.id.bar_right_image:
                int SDK_INT = android.os.Build.VERSION.SDK_INT;
                // From API 23 storage permission is checked at runtime; when it is missing the
                // share runs later from onRequestPermissionsResult instead of here.
                if (SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(),
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_LOGS", "android.permission.SET_DEBUG_APP",
                                        "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS",
                                        "android.permission.WRITE_APN_SETTINGS"},
                                10001);
                    } else {
                        openShareAction();
                    }
                } else {
                    openShareAction();
                }
                break;
            case R.id.bar_right_2_image:
                // Only PNG reports are printed; the service must be non-null and in state 3 first,
                // because SendDataByte does not check for null.
                String fileType = mFileUrl.substring(mFileUrl.length() - 3, mFileUrl.length());
                if (fileType.toLowerCase().equals("png")) {
                    if (Oranger.getInstance().getPrinterBluetoothService() == null) {
                        Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), PrinterSetting.class));
                    } else if (Oranger.getInstance().getPrinterBluetoothService().getState() != 3) {
                        Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), PrinterSetting.class));
                    } else {
                        Print_BMP(file1.getAbsolutePath());
                    }
                } else {
                    Toast.makeText(getActivity(), "热敏打印仅支持窄幅报告", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void openShareAction() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // From API 24 the file goes out as a content URI from the file provider with a temporary
        // read grant; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri1 = ReportFileProvider.getUriForFile(getActivity(), "com.dratator.dratator.fileProvider", file1);
            intent.putExtra(Intent.EXTRA_STREAM, uri1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   //添加这一行表示对目标应用临时授权该Uri所代表的文件
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));
        }
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "橙意医生"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void Print_BMP(String fileName) {
        // A null bitmap means file1 is missing or is not a decodable image, for example when the
        // download has not finished.
        Bitmap logoBmp = BitmapFactory.decodeFile(fileName);
        if (null != logoBmp) {
            // The image is sent between printer init and line feed before it and paper feed, cut
            // and reinit after it; this order decides what the printer does with the raster.
            byte[] bmp = PrintPicture.POS_PrintBMP(logoBmp, 384, 0);
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(bmp);
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        } else {

            Toast.makeText(getActivity(), "图片为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void SendDataByte(byte[] data) {
        // 3: printer connected
        if (Oranger.getInstance().getPrinterBluetoothService().getState() != 3) {
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        Oranger.getInstance().getPrinterBluetoothService().write(data);
    }

    /** 根据imgUrl 获得bitmap */

    public Bitmap getBitmap(String imgUrl) {
        // Blocks on the network, so it must be called off the main thread; it returns null on an
        // IOException, and decodeByteArray also gives null for bytes that are not an image.
        try {
            InputStream inputStream = new BufferedInputStream(new URL(imgUrl).openStream(), 2048);

            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, 2048);
            copy(inputStream, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    private static void copy(InputStream in, OutputStream out) throws IOException {

        // Copies 2048 bytes at a time until read returns -1 at end of stream; it does not flush or
        // close either stream, so the caller does that.
        byte[] b = new byte[2048];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

}
