/*
 * Three children are appended in order by the MCLinearLayout helpers and kept as fields, so the
 * setters can fill them later. Every view starts empty, and the close button has no listener until
 * setCancel is called.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Explanation box: a title, a text that scrolls when long, and a close button.
 */
public class InfoQAConfirmLayout extends MCLinearLayout {
	private final TextView title;
	private final TextView content;
	private final TextView cancel;

	public InfoQAConfirmLayout(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
		setMinimumWidth(getIntForScalX(400));
		title = addText("", 20, Color.BLACK);
		content = addText("", 18, Color.DKGRAY);
		// Capping the text at 12 lines and adding ScrollingMovementMethod lets long text scroll
		// inside the box instead of growing it.
		content.setMaxLines(12);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		cancel = addButton("关闭", null);
	}

	public void setTitleInfo(String text) {
		title.setText(text);
	}

	public void setContent(CharSequence text) {
		content.setText(text);
	}

	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
