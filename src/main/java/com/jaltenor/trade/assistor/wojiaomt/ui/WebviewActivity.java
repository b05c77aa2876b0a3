/*
 * Shows a web page inside a WebView, either loaded from the "url" intent extra or rendered from
 * raw HTML in the "content" extra, with a desktop user agent and JavaScript enabled.
 * BaseActivity.onCreate calls getMainViewInOnCreateMethod to build the view, and onResume then
 * fills the title bar from the "title" extra. MyWebViewClient hands tapped links to outside apps
 * instead of following them, and shows the base class's loading dialog from page start until page
 * finish. The toolbar buttons step through history, reload, or pass mCurrentUrl to
 * Utils.startBrowserWithLoginInfo, and the back action depends on the title.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 "
			+ "(KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
	private View mView;
	/** 原网页地址，比如：http://www.baidu.com/ */
	private String mCurrentUrl;
	/** 标题 */
	private String mTitle;
	/** html为数据的显示 */
	private WebView mWebView;
	private LinearLayout mWebViewBar;
	private ImageView mWebViewBack;
	private ImageView mWebViewForward;
	private ImageView mWebViewRefresh;
	private ImageView mWebViewGo;

	@Override
	protected View getMainViewInOnCreateMethod() {

		// Either extra may be absent and then stays null; mTitle also chooses the back behaviour
		// in onBackPressed.
		mTitle = getIntent().getStringExtra("title");
		mCurrentUrl = getIntent().getStringExtra("url");
		mView = View.inflate(this, R.layout.webview_activity, null);
		mWebView = (WebView) mView.findViewById(R.id.wv_webview);
		mWebViewBar = (LinearLayout) mView.findViewById(R.id.webview_navigationBar);
		// The back/forward/refresh/open bar is hidden here, though initView still wires its
		// buttons.
		mWebViewBar.setVisibility(View.GONE);
		WebSettings setting = mWebView.getSettings();

		// try to draw images in load image
		setting.setBlockNetworkImage(false);

		// simulate it's a PC browser
		setting.setUserAgentString(DESKTOP_USERAGENT);

		// On tablets the current zoom is scaled by 1.5, so 100 becomes 150; the int cast drops any
		// fraction.
		if (JaltenorApp.isPad) {
			int textZoom = setting.getTextZoom();
			setting.setTextZoom((int) (textZoom * 1.5));// 增大网页字体
		}

		// support js
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);

		String content = getIntent().getStringExtra("content");

		// A non-empty "content" takes priority over "url", and mCurrentUrl is then not loaded.
		if (TextUtils.isEmpty(content)) {
			mWebView.loadUrl(mCurrentUrl);
		}
		else {
			mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}

		mWebView.setWebViewClient(new MyWebViewClient());
		initView();

		return mView;
	}

	private void initView() {
		mWebViewBack = (ImageView) mView.findViewById(R.id.webview_back);
		mWebViewForward = (ImageView) mView.findViewById(R.id.webview_forward);
		mWebViewRefresh = (ImageView) mView.findViewById(R.id.webview_refresh);
		mWebViewGo = (ImageView) mView.findViewById(R.id.webview_intent);
		mWebViewBack.setOnClickListener(this);
		mWebViewForward.setOnClickListener(this);
		mWebViewRefresh.setOnClickListener(this);
		mWebViewGo.setOnClickListener(this);


	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle(mTitle, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 自己定义一个用来加载网页的WebViewClient
	 */
	private class MyWebViewClient extends WebViewClient {
		/** 点击网页中的链接时调用，交给系统浏览器打开新网页 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mCurrentUrl tracks the last tapped link even though the WebView never shows it, so
			// the open button later uses that link. Returning true keeps the WebView from loading
			// the URL itself.
			mCurrentUrl = url;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app opens this link; the page stays as it is
			}
			return true;
		}

		/** 当页面加载结束的时候 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setLoadingBarVisibility(View.GONE);
		}

		/** 在网页加载开始时调用 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setLoadingBarVisibility(View.VISIBLE);
		}

		/** 在加载网页产生错误的时候调用 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(WebviewActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * "信用等级" opens AccountOverviewActivity and leaves this screen in place, "魔游游服务条款" only
	 * finishes, and any other title first sets the shared isVisible flag. super.onBackPressed is
	 * not called.
	 */
	@Override
	public void onBackPressed() {

		setLoadingBarVisibility(View.GONE);
		Intent intent = new Intent();
		if ("信用等级".equals(mTitle)) {
			intent.setClass(this, AccountOverviewActivity.class);
			startActivity(intent);
		}
		else if ("魔游游服务条款".equals(mTitle)) {
			finish();
		}
		else {
			JaltenorApp.isVisible = true;
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back:
			mWebView.goBack();
			break;
		case R.id.webview_forward:
			mWebView.goForward();
			break;
		case R.id.webview_refresh:
			mWebView.reload();
			break;
		case R.id.webview_intent:
			// For inline HTML with no tapped link, this passes null.
			Utils.startBrowserWithLoginInfo(mCurrentUrl);
			break;
		default:
			break;
		}

	}

}
