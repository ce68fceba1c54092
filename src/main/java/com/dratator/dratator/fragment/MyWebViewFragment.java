/*
 * Shows the web page named by the "url" argument in a WebView, with a progress bar while it loads.
 * Links whose address contains "about" or "cases" load in place and set a flag on the Oranger
 * instance. Every other link opens ScienceWebActivity with the user's uid added to the address.
 * The Back key steps back through the page history before leaving the fragment, and the WebView is
 * torn down with the fragment's view.
 */
package com.dratator.dratator.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.scienceexchange.ScienceWebActivity;
import com.dratator.dratator.utils.Preferences;

public class MyWebViewFragment extends Fragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be set and hold a "url" string, or this line throws.
        url = getArguments().getString("url");
        mWebView = (WebView) view.findViewById(R.id.m_web_view);
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT > 22) {
            // From API 23 on, the bar's spinning image is replaced with the loading_api23
            // drawable.
            Drawable drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }

        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at 100 percent; any lower value, such as when a new page
                // starts, shows it again.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urlParams = url + (url.contains("?") ? "&" : "?") + "uid=" + Preferences.getUserInfo().uid;
                // "about" is tested first, so an address containing both words counts as about.
                // The base method returns false, which lets the WebView load the page itself.
                if (url.contains("about")) {
                    Oranger.getInstance().setCases(false);
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.contains("cases")) {
                    Oranger.getInstance().setCases(true);
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Intent intent = new Intent(getActivity(), ScienceWebActivity.class);
                    intent.putExtra("web_url", urlParams);
                    startActivity(intent);
                    return true;
                }
            }
        });
        mWebView.setOnKeyListener(backlistener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Loading is stopped before destroy, and the field is cleared so the destroyed WebView is
        // not reused.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key-down only. It returns false when there is no history, so Back then
            // passes on and leaves the page.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            }
            return false;
        }
    };

}
