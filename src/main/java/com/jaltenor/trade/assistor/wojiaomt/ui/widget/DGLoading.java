/*
 * Vertically centred stack of a spinner over a grey status text, starting in the loading state.
 * showLoadedErrorItem switches it to the error text, and nothing here makes the spinner visible
 * again.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder while content loads: a spinner, or after showLoadedErrorItem a "tap to retry"
 * text; a tap then runs the retry listener.
 */
public class DGLoading extends LinearLayout {
	private final ProgressBar mProgress;
	private final TextView mText;

	public DGLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		addView(mProgress);
		mText = new TextView(context);
		mText.setTextColor(Color.GRAY);
		mText.setText("正在加载…");
		addView(mText);
	}

	/**
	 * GONE rather than INVISIBLE, so the spinner's space is freed and the text alone stays
	 * centred.
	 */
	public void showLoadedErrorItem() {
		mProgress.setVisibility(View.GONE);
		mText.setText("加载失败，点击重试");
	}

	/**
	 * The listener is set on the whole layout, not on the text, so any tap on it fires, while
	 * loading as well as after an error.
	 */
	public void setRetryOnClick(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
