/*
 * Builds, in code, a vertical dialog body: a top bar with a title, a middle block with a prompt
 * above an input box limited to 30 characters, and a bottom bar with a divider and side-by-side
 * confirm and cancel buttons. init builds the three sections in order, and each adds its container
 * to this layout before filling it, so they stack top to bottom. Sizes pass through getIntForScalX
 * and text sizes use scalX and density, all from MCLinearLayout. Callers attach click actions with
 * setConfirm and setCancel and read the typed reason with getInput.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

public class OrderArbitrationConfirmLayout extends MCLinearLayout {
	/**
	 * Each view field is paired with the LayoutParams it was given; all are filled during
	 * construction.
	 */
	LinearLayout topLayout;
	LinearLayout.LayoutParams topLayoutLP;

	TextView title;
	LinearLayout.LayoutParams titleLayoutLP;

	LinearLayout middleLayout;
	LinearLayout.LayoutParams middleLayoutLP;

	TextView contentTitle;
	LinearLayout.LayoutParams contentTitleLP;

	EditText content;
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
	 * The whole view tree is built here, so the setters and getInput can be used right after
	 * construction.
	 */
	public OrderArbitrationConfirmLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Not guarded: calling it again appends a second copy of every section and points the fields
	 * at the new views.
	 */
	public void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.bg_base);
		initTopLayout();
		initMiddleLayout();
		initBottomLayout();
	}

	private void initTopLayout() {
		// 360 wide in getIntForScalX units, the same width as the middle and bottom sections, so
		// the three line up.
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_dialog_top);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		
		// The bar is added before initTitle, which puts the title into topLayout.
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
		title.setText("申请仲裁");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		// Text sizes here and below come from scalX and density instead of going through
		// getIntForScalX.
		title.setTextSize(22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);
		// This later call replaces the CENTER gravity set above, so the text is centered
		// horizontally within its full-width row.
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.addView(title);
	}

	private void initMiddleLayout() {
		middleLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		middleLayout = new LinearLayout(context);
		middleLayout.setLayoutParams(middleLayoutLP);
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(middleLayout);

		// The prompt is added before the input, so it sits above it in this vertical block.
		initContentTitle();
		initContent();
	}

	private void initContentTitle() {
		contentTitleLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentTitleLP.setMargins(getIntForScalX(10), getIntForScalX(10),
				getIntForScalX(10), getIntForScalX(10));
		contentTitle = new TextView(context);
		contentTitle.setText("如果您确定商品和描述不符，请填写您需要申请仲裁的原因：");
		contentTitle.setTextColor(Color.BLACK);
		contentTitle.setGravity(Gravity.CENTER_VERTICAL);
		contentTitle.setTextSize(22 * scalX / density);
		contentTitle.setLayoutParams(contentTitleLP);
		middleLayout.addView(contentTitle);
	}

	private void initContent() {
		contentLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getIntForScalX(50));
		contentLP.setMargins(getIntForScalX(10), getIntForScalX(10),
				getIntForScalX(10), getIntForScalX(10));
		content = new EditText(context);
		content.setBackgroundResource(R.drawable.bg_input);
		content.setTextColor(Color.BLACK);
		// Any text past 30 characters is cut, whether typed or pasted, so getInput returns at most
		// 30.
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		content.setLayoutParams(contentLP);
		// Padding is in raw pixels, unlike the scaled margins.
		content.setPadding(10, 5, 5, 10);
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
		// The divider is added before the button row, so it sits at the top of the bottom bar.
		addLine(bottomLayout);
		initBtnLayout();
	}

	private void addLine(ViewGroup parent) {
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		lineLP.setMargins(getIntForScalX(10), getIntForScalX(5),
				getIntForScalX(10), 0);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		parent.addView(line);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(10));

		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		bottomLayout.addView(btnLayout);

		// Confirm is added first, so it is on the left. Each button is 165 units wide with a
		// 5-unit inner margin: 165 + 5 + 5 + 165 = 340 of the 360-unit row, and CENTER gravity
		// puts the remaining 20 at the two ends.
		initConfirm();
		initCancel();
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(165),
				getIntForScalX(50));
		confirmLP.setMargins(0, 0, getIntForScalX(5), 0);

		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(165),
				getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(5), 0, 0, 0);

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		// Cancel takes its text color from the app's gray resource; confirm is white.
		cancel.setTextColor(context.getResources().getColor(R.color.gray));
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	/**
	 * The layout does nothing on a tap by itself; any action, closing included, belongs to the
	 * listener passed here or to setCancel.
	 */
	public void setConfirm(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	/**
	 * Replaces the default title set in initTitle.
	 */
	public void setTitleInfo(String titleInfo) {
		title.setText(titleInfo);
	}
	
	/**
	 * Returns the text exactly as typed, with no trimming, and an empty string when nothing was
	 * entered.
	 */
	public String getInput(){
		return content.getText().toString();
	}

}
