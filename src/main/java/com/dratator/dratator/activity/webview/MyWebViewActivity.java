/*
 * Shows one of four web pages in an in-app WebView, picked by the "is_course" intent extra.
 * setContentView reads the extra and sets the bar title through initActionBar, and findIDs relies
 * on that stored value to build the URL, load it and keep all navigation inside the view. A
 * progress bar stands in for the page until loading reports 100. The back key and the bar's left
 * button both step back through WebView history before leaving the activity, and the lifecycle
 * overrides pause, resume and destroy the WebView along with the activity.
 */
package com.dratator.dratator.activity.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.Preferences;

import java.lang.reflect.Method;

public class MyWebViewActivity extends BaseActivity{

    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set only after the WebView's onPause call succeeds, so onResume resumes the WebView only
     * when a matching pause happened.
     */
    private boolean isOnPause=false;
    /**
     * Page selector from the intent: "0" to "3" each pick a URL and a title; any other value
     * leaves url null and the title unset.
     */
    private String isCourse;
    //顶部的一些JIU TMD的控件
    private TextView title;
    private ImageView leftBtn;//后退
    private ImageView barBottomLine;

    @Override
    public void setListener() {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_view);
        // Read here because initActionBar, called next, and findIDs both branch on it.
        isCourse=getIntent().getStringExtra("is_course");
        initActionBar();
    }

    @Override
    public void findIDs() {
        // Main page URL
        String url = null;

        if(isCourse.equals("0")){
            User user= Preferences.getUserInfo();
            // For "0", the stored user's uid and both OAuth token values go into the query string,
            // so the page is opened for the logged-in user.
            url = Const.ServerUrl.H5_url + "/collection.html?uid="+user.uid+"&oauth_token="+user.oauth_token+"&oauth_token_secret="+user.oauth_token_secret;
        }else if(isCourse.equals("1")){
            url = "http://www.vendor-site.example";
        }else if(isCourse.equals("2")){
            url = Const.ServerUrl.Base_url+"/license_doctor.html";
        }else if(isCourse.equals("3")){
            url = Const.ServerUrl.Base_url+"/privacypolicy_doctor.html";
        }

        mWebView = (WebView) findViewById(R.id.m_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        // API 23 and above get a different indeterminate drawable for the spinner.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }

        mWebView.loadUrl(url);
        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link and
                // redirect inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
//协议webview支持HTTP网址和HTTPS  -> Android 5.0支持混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            WebSettings webSettings = mWebView.getSettings();
            // From API 21 this lets HTTP resources load inside HTTPS pages, which the WebView
            // blocks by default on those versions.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            //使用软件渲染
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);


        // set the chrome client to publish the webview loading progress
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 hides the page and shows the spinner, so the page becomes
                // visible only once loading reaches 100.
                if (newProgress == 100) {
                    mWebView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }
            }
        });

        // We don't use cache
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void jump_product_detail(String product_id){

            return;
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if (mWebView != null) {
                // Calls WebView.onPause by reflection; if anything throws, the error is printed
                // and isOnPause stays false, so onResume skips the WebView.
                Method m = mWebView.getClass().getMethod("onPause");// Api
                m.invoke(mWebView, (Object[]) null);
                isOnPause=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        try {
            if(isOnPause){
                if(mWebView!=null){
                    // If this call throws, isOnPause stays true and the next onResume tries the
                    // resume again.
                    Method m = mWebView.getClass().getMethod("onResume");// Api
                    m.invoke(mWebView, (Object[]) null);
                }
                isOnPause=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//return true 消费该事件，false则不消费，交给系统处理
        // Back moves to the previous page while WebView history has one; only on the first page is
        // the key passed to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fills the bar from isCourse and shows the left button and bottom line; the button mirrors
     * the back key, going back in history first and finishing the activity only when there is
     * none.
     */
    private void initActionBar(){
        title=(TextView)findViewById(R.id.bar_title);
        if(isCourse.equals("0")){
            title.setText("我的课程");
        }else if(isCourse.equals("1")){
            title.setText(getResources().getString(R.string.about));
        }else if(isCourse.equals("2")){
            title.setText(getResources().getString(R.string.user_use_xieyi));
        }else if(isCourse.equals("3")){
            title.setText("隐私政策");
        }
        leftBtn=(ImageView)findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    MyWebViewActivity.this.finish();
            }
        });
        barBottomLine = (ImageView)findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Releases the WebView after the activity's own teardown; the null check covers an
            // activity destroyed before findIDs ran.
            mWebView.destroy();
        }
    }

}
