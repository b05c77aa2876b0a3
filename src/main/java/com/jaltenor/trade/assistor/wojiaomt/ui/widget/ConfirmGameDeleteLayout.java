/*
 * Builds in code a confirmation panel on bg_base with three parts. At the top is a full-width,
 * 60-unit title bar with the navigation-bar background and centered white text. Below it sit a
 * dark-gray notice and a centered row of confirm and cancel buttons. Text is filled through
 * getTitleTextView and getNoticeTextView, and clicks are hooked with setConfirm and setCancel.
 * Dimensions pass through getIntForScalX, and text sizes through scalX/density, both from
 * MCLinearLayout.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

public class ConfirmGameDeleteLayout extends MCLinearLayout {
	TextView confirm, cancel;
	LinearLayout btnLayout;
	TextView notice;
	TextView title;
	LinearLayout.LayoutParams titleLayoutLP, noticeLayoutLP, confirmLP, cancelLP, btnLayoutLP;
	
	public ConfirmGameDeleteLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Children are added in the order of these calls. Each call appends a full extra set, so run
	 * it only from the constructor.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_base);
		
		initTitle();
		initNotice();
		initBtnLayout();
	}
	
	/**标题信息*/
	private void initTitle() {
		// The title has no margins, so its bar reaches both edges of the panel.
		titleLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(60));
		
		title = new TextView(context);
		title.setBackgroundResource(R.drawable.bg_navigationbar);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22.0F*scalX/density);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleLayoutLP);
		
		this.addView(title);
	}
	
	/**提示内容*/
	private void initNotice() {
		noticeLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(300), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 20-unit top margin sets the notice apart from the title bar. Only 5 units sit below
		// it because the buttons carry their own 10-unit margins.
		noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(20), getIntForScalX(15), getIntForScalX(5));
		
		notice = new TextView(context);
		notice.setGravity(Gravity.LEFT);
		// Example: with scalX 2 and density 2 the size is 22*2/2 = 22.
		notice.setTextSize(22.0F*scalX/density);
		notice.setTextColor(Color.DKGRAY);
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
		// A full-width row 100 units tall; the 50-unit buttons are centered in it.
		btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(100));
		
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		
		this.addView(btnLayout);
		
		// Confirm is added first and so sits on the left; the facing margins leave 30 units
		// between the buttons.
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
		// Replaces any earlier listener, since a View keeps only one click listener.
		confirm.setOnClickListener(listener);
	}
	
	/**设置取消按钮事件*/
	public void setCancel(View.OnClickListener listener) {
		// Replaces any earlier listener; without one, tapping cancel does nothing.
		cancel.setOnClickListener(listener);
	}
	
	
}
