/*
 * Builds, in code, a vertical upgrade prompt centred horizontally: an image, a bold headline, a
 * WebView for HTML notes, a red warning and a row of two buttons. init adds the children in that
 * order, so the order of the calls is the stacking order. It also creates the warning before
 * checkIsInWifi runs and the button row before its two buttons. Callers fill the WebView through
 * setWebInfo or getContentView and attach click handlers with setConfirm and setCancel. Sizes and
 * text sizes come from the superclass's getIntForScalX, scalX and density.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

/**
 * 游戏版本太老升级提示框
 * 
 */

public class ForceUpgradeLayout extends MCLinearLayout {
	
	LinearLayout.LayoutParams cancelLP;
	TextView cancel;
	LinearLayout.LayoutParams confirmLP;
	TextView confirm;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout btnLayout;
	private LinearLayout.LayoutParams textLP;
	private TextView text;
	private ImageView image;
	private LinearLayout.LayoutParams imageLP;
	private LinearLayout.LayoutParams webViewLP;
	private WebView webView;
	private TextView warning;
	private LinearLayout.LayoutParams warningLP;

	public ForceUpgradeLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		initImage();
		initText();
		initWebView();
		initWarning();
		initBtnLayout();
		// Runs last so that warning already exists. It only shows the warning when Utils.isWifi
		// reports false and never hides it again.
		checkIsInWifi();
	}

	private void checkIsInWifi() {
		if(!Utils.isWifi()){
			warning.setVisibility(View.VISIBLE);
		}
	}

	private void initWarning() {
		warningLP = new LinearLayout.LayoutParams(getIntForScalX(320),
				getIntForScalX(60));
		warningLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(0));
		warning = new TextView(context);
		warning.setTextColor(Color.RED);
		// Text size is scalX * 16 / density; for example, scalX 1.5 and density 3 give 8.
		warning.setTextSize((scalX * 16) / (density));
		warning.setGravity(Gravity.CENTER);
		warning.setLayoutParams(warningLP);
		warning.setText("检测您处在非wifi下，是否进行更新");
		// GONE keeps the warning from taking its 60-unit height in the layout until checkIsInWifi
		// shows it.
		warning.setVisibility(View.GONE);
		addView(warning);
	}

	private void initWebView() {
		webViewLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(160));
		webViewLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), 0);
		webView = new WebView(context);
		webView.setHorizontalScrollBarEnabled(true);//水平滚动条
		webView.setVerticalScrollBarEnabled(true);//垂直滚动条
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setSupportZoom(true);//支持缩放
		webView.setLayoutParams(webViewLP);
                addView(webView);		
	}

	private void initText() {
		textLP = new LinearLayout.LayoutParams(getIntForScalX(320),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLP.setMargins(0, getIntForScalX(20), 0, getIntForScalX(10));
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize((scalX * 24) / (density));
		text.setGravity(Gravity.CENTER);
		text.getPaint().setFakeBoldText(true);
		text.setLayoutParams(textLP);
		text.setText("版本太老，再不更新就沉底了");
		addView(text);
	}
	
	public void setWebInfo(String webInfo){
		// Loads the string as UTF-8 HTML with no base or history URL; each call replaces the page
		// shown.
		webView.loadDataWithBaseURL(null, webInfo, "text/html", "utf-8", null);
	}

	private void initImage() {
		imageLP = new LinearLayout.LayoutParams(getIntForScalX(320),
				getIntForScalX(200));
		imageLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(5));
		image = new ImageView(context);
		image.setImageResource(R.drawable.image_forceupgrade);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(imageLP);
		addView(image);
	}
	
	public void setConfirm(OnClickListener onClick) {
		// confirm and cancel are created in the constructor, so these setters work any time after
		// it, and a later call replaces the earlier listener.
		confirm.setOnClickListener(onClick);
	}

	public void setCancel(OnClickListener onClick) {
		cancel.setOnClickListener(onClick);
	}
	
	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(160),
				getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, 0);
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("暂不更新");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize((scalX * 22) / (density));
		cancel.setTextColor(Color.BLACK);
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getIntForScalX(70));
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);
		// Both buttons add themselves to btnLayout, so it must be created first. Confirm goes in
		// before cancel and so sits on its left.
		initConfirm();
		initCancel();
	}


	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(160),
				getIntForScalX(50));
		// Together with cancel's left margin of getIntForScalX(15), this right margin puts a gap
		// of twice that value between the two buttons.
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), 0);
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("立即更新");
		confirm.setTextSize((scalX * 22) / (density));
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}
	
	/**
	 * Exposes the WebView so callers can configure it beyond what setWebInfo does.
	 */
	public WebView getContentView(){
		return webView;
	}

	

}
