/*
 * Builds, entirely in code, a vertical panel with three parts: a left-aligned title, a notice
 * line, and a row holding confirm and cancel buttons drawn as TextViews. Callers set the text
 * through getTitleTextView and getNoticeTextView and hook clicks with setConfirm and setCancel.
 * All child views exist once the constructor returns. Sizes and margins pass through
 * getIntForScalX, and text sizes are multiplied by scalX/density; both come from MCLinearLayout.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

public class ConfirmCancaelLayout extends MCLinearLayout {
	TextView confirm, cancel;
	LinearLayout btnLayout;
	TextView notice;
	TextView title;
	LinearLayout.LayoutParams titleLayoutLP, noticeLayoutLP, confirmLP, cancelLP, btnLayoutLP;
	public ConfirmCancaelLayout(Context context) {
		super(context);
		init();
	}
	
	
	
	/**
	 * The three calls add children in top-to-bottom order. Each call appends another title, notice
	 * and button row, so call it only from the constructor.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
		
		initTitle();
		initNotice();
		initBtnLayout();
	}
	
	/**标题信息*/
	private void initTitle() {
		// Title and notice share the same box: 300 units wide via getIntForScalX, with 15-unit
		// side margins and 10-unit top and bottom margins.
		titleLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(300), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));
		
		title = new TextView(context);
		title.setGravity(Gravity.LEFT);
		// Example: with scalX 1.5 and density 1.5 the size is 18*1.5/1.5 = 18. A larger scalX at
		// the same density gives larger text.
		title.setTextSize(18.0F*scalX/density);
		title.setTextColor(Color.BLACK);
		title.setLayoutParams(titleLayoutLP);
		this.addView(title);
	}
	
	/**提示内容*/
	private void initNotice() {
		noticeLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(300), LinearLayout.LayoutParams.WRAP_CONTENT);
		noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));
		
		notice = new TextView(context);
		notice.setGravity(Gravity.LEFT);
		notice.setTextSize(18.0F*scalX/density);
		notice.setTextColor(Color.BLACK);
		notice.setLayoutParams(noticeLayoutLP);
		this.addView(notice);
	}

	public TextView getNoticeTextView() {
		return notice;
	}
	
	public TextView getTitleTextView() {
		return title;
	}
	
	/**按钮布局*/
	private void initBtnLayout() {
		// The row spans the full width and is 100 units tall; the two 50-unit buttons are centered
		// inside it.
		btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(100));
		
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		
		this.addView(btnLayout);
		
		// Confirm is added first, so it sits left of cancel. Confirm's right margin and cancel's
		// left margin leave 30 units between them.
		initConfirm();
		initCancel();
	}
	
	/**确认按钮*/
	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(120),	getIntForScalX(50));
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));
		
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(22.0F*scalX/density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		
		btnLayout.addView(confirm);
	}
	
	/**取消按钮*/
	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(120), getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, getIntForScalX(10));
		
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22.0F*scalX/density);
		cancel.setTextColor(Color.BLACK);
		cancel.setLayoutParams(cancelLP);
		
		btnLayout.addView(cancel);
	}
	
	/**设置确认按钮事件*/
	public void setConfirm(View.OnClickListener listener) {
		// A View holds one click listener, so a second call replaces the first. Until this is
		// called, tapping confirm does nothing.
		confirm.setOnClickListener(listener);
	}
	
	/**设置取消按钮事件*/
	public void setCancel(View.OnClickListener listener) {
		// As with confirm, a later call replaces the earlier listener.
		cancel.setOnClickListener(listener);
	}
	
	
}
