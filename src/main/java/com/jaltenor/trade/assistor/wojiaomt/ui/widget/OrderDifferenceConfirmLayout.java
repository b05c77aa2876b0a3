/*
 * Builds, in code, a vertical confirmation body: a top bar with a title, a middle row with one
 * bold message, and a bottom bar with a divider and two full-width buttons stacked vertically.
 * init builds the three sections in order, and each adds its container to this layout before
 * filling it. Sizes pass through getIntForScalX and text sizes use scalX and density from
 * MCLinearLayout. Callers change the wording with setTitleInfo and setContent and attach click
 * actions with setConfirm and setCancel; the layout itself does nothing on a tap.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

public class OrderDifferenceConfirmLayout extends MCLinearLayout {

	LinearLayout topLayout;
	LinearLayout.LayoutParams topLayoutLP;

	TextView title;
	LinearLayout.LayoutParams titleLayoutLP;

	LinearLayout middleLayout;
	LinearLayout.LayoutParams middleLayoutLP;

	TextView content;
	LinearLayout.LayoutParams contentLP;

	LinearLayout bottomLayout;
	LinearLayout.LayoutParams bottomLayoutLP;

	LinearLayout btnLayout;
	LinearLayout.LayoutParams btnLayoutLP;

	TextView confirm;
	LinearLayout.LayoutParams confirmLP;

	TextView cancel;
	LinearLayout.LayoutParams cancelLP;

	/**
	 * The whole view tree is built here, so the setters work right after construction.
	 */
	public OrderDifferenceConfirmLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Not guarded: a second call appends duplicate sections and points the fields at the new
	 * views.
	 */
	public void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.bg_base);
		initTopLayout();
		initMiddleLayout();
		initBottomLayout();
	}

	private void initTopLayout() {
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_dialog_top);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		
		addView(topLayout);
		initTitle();
	}

	private void initTitle() {
		titleLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(15),
				getIntForScalX(15), getIntForScalX(15));
		title = new TextView(context);
		title.setText("拒绝差异确认");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.addView(title);
	}

	private void initMiddleLayout() {
		middleLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		middleLayout = new LinearLayout(context);
		middleLayout.setLayoutParams(middleLayoutLP);
		// Horizontal with gravity only on the vertical axis, so the message sits at the start of
		// the row, indented by its 20-unit left margin.
		middleLayout.setOrientation(LinearLayout.HORIZONTAL);
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(middleLayout);

		initContent();
	}

	private void initContent() {
		contentLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, getIntForScalX(60));
		contentLP.setMargins(getIntForScalX(20), getIntForScalX(30),
				getIntForScalX(20), getIntForScalX(20));
		content = new TextView(context);
		content.setText("确认取消对该商品的购买？");
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setTextSize(20 * scalX / density);
		// Bold comes from the paint's fake-bold flag, not from a bold typeface.
		content.getPaint().setFakeBoldText(true);
		TextPaint tp = content.getPaint();
		tp.setFakeBoldText(true);
		content.setTextColor(Color.BLACK);
		content.setLayoutParams(contentLP);
		middleLayout.addView(content);
	}

	private void initBottomLayout() {
		bottomLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		addView(bottomLayout);
		addLine(bottomLayout);
		initBtnLayout();
	}

	private void addLine(ViewGroup parent) {
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		// Side margins of 20 units here against 10 in the arbitration dialog, matching this
		// layout's 20-unit content margins.
		lineLP.setMargins(getIntForScalX(20), getIntForScalX(5),
				getIntForScalX(20), 0);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		parent.addView(line);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		btnLayout = new LinearLayout(context);
		// Vertical, so the buttons stack: confirm above cancel, each the full row width less
		// 40-unit side margins.
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		bottomLayout.addView(btnLayout);

		initConfirm();
		initCancel();
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getIntForScalX(50));
		confirmLP.setMargins(getIntForScalX(40), getIntForScalX(10),
				getIntForScalX(40), 0);
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认，取消购买");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(40), getIntForScalX(10),
				getIntForScalX(40), getIntForScalX(10));
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消，我点错了");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		// Plain gray from Color here, where the arbitration dialog uses the app's gray resource.
		cancel.setTextColor(Color.GRAY);
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	/**
	 * Passing null removes the click action; any closing of the dialog is left to the listener.
	 */
	public void setConfirm(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
	
	/**
	 * Replaces the default question text; the row keeps its fixed height.
	 */
	public void setContent(String contentInfo){
		content.setText(contentInfo);
	}
	
	/**
	 * The parameter has the same name as the field, so the field is reached through this.
	 */
	public void setTitleInfo(String title){
		this.title.setText(title);
	}
}
