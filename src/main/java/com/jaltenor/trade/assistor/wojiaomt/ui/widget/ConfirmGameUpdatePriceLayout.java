/*
 * Builds in code a price-change panel with three parts. At the top is a full-width title bar, then
 * an input row with a number-only EditText and a unit label, then a row of confirm and cancel
 * buttons. Callers read the typed value with getInputText, reach the field through
 * getInputEditText, and hook clicks with setConfirm and setCancel. No notice TextView exists; the
 * noticeLayoutLP field holds the input row's params instead. Sizes come from getIntForScalX and
 * text sizes from scalX/density in MCLinearLayout.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;

public class ConfirmGameUpdatePriceLayout extends MCLinearLayout {
	TextView confirm, cancel;
	LinearLayout btnLayout;
	private EditText editText;
	TextView title;
	LinearLayout.LayoutParams titleLayoutLP, noticeLayoutLP, confirmLP, cancelLP, btnLayoutLP;
	
	public ConfirmGameUpdatePriceLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Children are added in the order of these calls; a second call would append another full set.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_base);
		
		initTitle();
		initInputArea();
		initBtnLayout();
	}
	
	
	/**输入框*/
	private void initInputArea() {
		// The input row is 300 by 80 units with no bottom margin; the button row below supplies
		// the spacing.
		this.noticeLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(300), getIntForScalX(80));
		this.noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), 0);
		
		LinearLayout layout=new LinearLayout(context);
		layout.setLayoutParams(this.noticeLayoutLP);
		layout.setGravity(Gravity.CENTER);
		// Lets the row itself take focus, including in touch mode, so focus can rest there instead
		// of on the EditText.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		LinearLayout.LayoutParams editTextLayoutLP;
		
		editText = new EditText(context);
		// A width of 0 with weight 3 makes the EditText take the row's spare width once the
		// wrap-content label is measured.
		editTextLayoutLP = new LinearLayout.LayoutParams(0, getIntForScalX(50));
		editTextLayoutLP.weight=3;
		editText.setLayoutParams(editTextLayoutLP);
		editText.setBackgroundResource(R.drawable.bg_input);
		editText.setHintTextColor(Color.GRAY);
		editText.setHint("请输入修改后的价格");
		editText.setTextSize(20.0F*scalX/density);
		// The 10-pixel left padding is raw and does not pass through getIntForScalX.
		editText.setPadding(10, 0, 0, 0);
		// TYPE_CLASS_NUMBER with no flags accepts digits only, with no decimal point or minus
		// sign, so only whole amounts can be typed.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);//input限制为数字
		
		InputFilter[] filters = new InputFilter[1];
		// Allows at most 7 characters, so the largest value is 9999999; longer input is cut off.
		filters[0] = new InputFilter.LengthFilter(7);
		editText.setFilters(filters);//input最多7位长度限制
		layout.addView(editText);
		
		// A local variable that shadows the field of the same name; the field keeps the input
		// row's params.
		LinearLayout.LayoutParams noticeLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextLayoutLP.weight=1;
		TextView textView = new TextView(context);
		textView.setLayoutParams(noticeLayoutLP);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(22.0F*scalX/density);
		textView.setTextColor(Color.DKGRAY);
		textView.setText("元");
		layout.addView(textView);		

		this.addView(layout);
	}
	/**标题信息*/
	private void initTitle() {
		// The title is a full-width, 60-unit bar with no margins, so it reaches both edges.
		titleLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(60));
		
		title = new TextView(context);
		title.setBackgroundResource(R.drawable.bg_navigationbar);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22.0F*scalX/density);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleLayoutLP);
		
		this.addView(title);
	}
	
	public TextView getTitleTextView() {
		return title;
	}
	
	/**按钮布局*/
	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(100));
		
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		
		this.addView(btnLayout);
		
		initConfirm();
		initCancel();
	}
	
	/**确认按钮*/
	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(120),	getIntForScalX(50));
		// Top margin is 0 because the input row sits directly above. The 15-unit right margin plus
		// cancel's 15-unit left margin leave 30 units between the buttons.
		confirmLP.setMargins(0, 0, getIntForScalX(15), getIntForScalX(10));
		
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
		cancelLP.setMargins(getIntForScalX(15), 0, 0, getIntForScalX(10));
		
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
		// A View keeps one click listener, so a later call replaces this one.
		confirm.setOnClickListener(listener);
	}
	
	/**设置取消按钮事件*/
	public void setCancel(View.OnClickListener listener) {
		// Replaces any earlier listener; without one, tapping cancel does nothing.
		cancel.setOnClickListener(listener);
	}
	
	/**获取输入内容*/
	public String getInputText() {
		// Returns the raw text, which may be empty; callers must parse and range-check it
		// themselves.
		return editText.getText().toString();
	}
	
	public EditText getInputEditText(){
		return editText;
	}
	
}
