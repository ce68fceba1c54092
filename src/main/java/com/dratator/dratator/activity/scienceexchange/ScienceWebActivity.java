/*
 * A web page is shown from the "web_url" intent extra, in one of two modes. If the URL contains
 * "search", the search bar appears with the keyboard raised. A search action from the keyboard
 * then calls the page's JavaScript search function with the query and the user's tokens, but only
 * while the page being shown has the same origin as that starting URL. Any other URL shows the
 * title bar instead. loadData sets mDataLoaded, loads the URL and installs the clients; onResume
 * calls loadData only while that flag is false. While a page loads, the progress bar takes the web
 * view's place.
 */
package com.dratator.dratator.activity.scienceexchange;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.Preferences;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class ScienceWebActivity extends BaseActivity {

	private WebView mWebView;
	/**
	 * The starting page. It is loaded by loadData and is also the reference origin in
	 * sendInfoToJs.
	 */
	private String Url;
	private EditText mSearchEdit;
	private View searchView;
	private ImageView searchBackBtn;
	private ImageView titleBottomLine;
	private View titleView;
	private ImageView backBtn;
	private ProgressBar mProgressBar;
	/**
	 * Set in loadData so that onResume does not load the page a second time.
	 */
	private boolean mDataLoaded;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_science_web);
	}
	
	@Override
	public void findIDs() {
		this.mWebView = (WebView) findViewById(R.id.m_web_view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.mProgressBar = (ProgressBar) findViewById(R.id.loading);
		if (Build.VERSION.SDK_INT > 22) {
			Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
			mProgressBar.setIndeterminateDrawable(drawable);
		}
		this.mSearchEdit = (EditText) findViewById(R.id.search_edit);
		this.searchView = findViewById(R.id.search_id);
		this.searchBackBtn = (ImageView) findViewById(R.id.search_left_image); 
		this.titleView = findViewById(R.id.title_id);
		this.backBtn = (ImageView) findViewById(R.id.bar_left_image); 
		this.titleBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
	}

	@Override
	public void initData() {
		Url = getIntent().getStringExtra("web_url");
		
		//如果是搜索页面
		if (Url.contains("search")) {
			searchView.setVisibility(View.VISIBLE);
			forceInputViewGetFocus();
			mSearchEdit.setOnEditorActionListener( new TextView.OnEditorActionListener() { // 搜索监听
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The method returns true only for the search action, so every other editor
					// action keeps its default handling.
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						sendInfoToJs();
						// 隐藏键盘
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (mInputMethodManager != null) {
							mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						}
						handled = true;
					}
					return handled;
				}
			});
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleBottomLine.setVisibility(View.VISIBLE);
		}
		
		loadData();
	}

	@Override
	public void setListener() {
		backBtn.setOnClickListener(this);
		searchBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left_image) {
			this.finish();
		} else if (v.getId() == R.id.search_left_image) {
			this.finish();
		}
	}
	
	// 调用网页的js方法
	public void sendInfoToJs() {
		// 将信息发送给网页（仅限与初始页面同源的页面）
		String currentUrl = mWebView.getUrl();
		// A page reached by following links may lie on another site. The tokens are sent only
		// while the current URL's scheme, host and port match those of the starting URL.
		if (currentUrl == null || !isSameOrigin(currentUrl, Url)) {
			return;
		}
		User user = Preferences.getUserInfo();
		if (user == null) {
			return;
		}
		// The string is the query followed by "&oauth_token=…&oauth_token_secret=…" with the
		// user's stored values.
		String params = mSearchEdit.getText().toString().trim()+"&oauth_token="+user.oauth_token+"&oauth_token_secret="+user.oauth_token_secret;
		// 以JS字符串字面量传入，避免输入内容破坏脚本
		mWebView.loadUrl("javascript:search(" + JSONObject.quote(params) + ")");
	}

	private static boolean isSameOrigin(String first, String second) {
		Uri a = Uri.parse(first);
		Uri b = Uri.parse(second);
		// Scheme and host are compared without regard to case, and ports exactly. Uri.getPort
		// gives -1 when no port is written, so a URL without a port and the same URL with ":80"
		// give -1 and 80 and do not match. A change of scheme, such as http to https, also fails.
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!mDataLoaded) {
			loadData();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void loadData() {
		mDataLoaded = true;
		mWebView.loadUrl(Url);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 实现网页加载事件
				// Every link opens inside this WebView. Returning true tells the WebView that the
				// navigation has been handled.
				view.loadUrl(url);
				return true;
			}
		}); // WebViewClient帮助WebView去处理一些页面控制和请求通知
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置WebView是否支持Javascript
		mWebView.setWebChromeClient(new WebChromeClient() { // WebChromeClient处理页面的Javascript对话框、网站图标、网站title、加载进度等
			@Override
			public void onProgressChanged(WebView view, int progress) { // 当WebView加载一个网页的时候回调用
				// Only full progress shows the page; any lower value keeps it hidden behind the
				// progress bar.
				if (progress == 100) {
					mWebView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 强制显示键盘
	 */
	private void forceInputViewGetFocus() {
		mSearchEdit.setFocusable(true);
		mSearchEdit.setFocusableInTouchMode(true);
		mSearchEdit.requestFocus();
		// The keyboard is requested 500 ms after focus, on the Timer's background thread. The
		// timer is cancelled after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mSearchEdit
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchEdit, 0);
				timer.cancel();
			}
		}, 500); // 延时500ms
	}

}
