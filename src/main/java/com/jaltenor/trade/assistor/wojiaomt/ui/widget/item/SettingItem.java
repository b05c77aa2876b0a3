/*
 * Builds one row of a settings screen as a RelativeLayout that holds a title, a right-hand image
 * button, a check box in the same right-hand spot, a description under the title and a spare
 * description. The constructor creates all five children once through init(), and gives each a
 * fixed id so that the others' layout rules can point at it. Each set…Style method then picks a
 * row type by switching child visibility, setting the title text and, for some, replacing the
 * button's or spare description's layout params. Callers fill in text, images and listeners
 * through the setters after choosing a style.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MCCheckBox;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MCRelativeLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.UiUtils;

public class SettingItem extends MCRelativeLayout {

	/**
	 * Passed straight to the MCCheckBox constructor; the one-argument constructor uses 1.
	 */
	private int model;

	private TextView title;

	private ImageView btn;

	private TextView discription;

	private TextView spareDiscription;

	private MCCheckBox checkBox;

	/**
	 * Hold the params built in the init methods. The time-area, upgrade, about-us and gesture-set
	 * styles assign new objects to btnLP, and the first two also to spareDiscriptionLP. The public
	 * setXxxLP methods apply params to the view without touching these fields.
	 */
	private RelativeLayout.LayoutParams titleLP;

	private RelativeLayout.LayoutParams btnLP;

	private RelativeLayout.LayoutParams discriptionLP;

	private RelativeLayout.LayoutParams spareDiscriptionLP;

	private RelativeLayout.LayoutParams checkBoxLP;

	/**
	 * Fixed view ids so the sibling rules BELOW, LEFT_OF and RIGHT_OF can find the children; the
	 * getters below hand them out so outside code can position against them.
	 */
	private static final int ID_TITLE = 1305160301;

	private static final int ID_BTN = 1305160302;

	private static final int ID_DISCRIPTION = 1305160303;

	private static final int ID_SPAREDISCRIPTION = 1305160304;

	private static final int ID_CHECKBOX = 1305160305;

	public SettingItem(Context context) {
		this(context, 1);
	}

	public SettingItem(Context context, int model) {
		super(context);
		this.model = model;
		init();
	}

	/**
	 * Every child must exist before any style method or setter runs, since those dereference all
	 * five fields without null checks.
	 */
	private void init() {
		initTitle();
		initBtn();
		initCheckBox();
		initDiscription();
		initSpareDiscription();
	}

	/**
	 * Uses the same size, rules and right margin as the button, so both share the right edge; it
	 * starts GONE and only the follow-system, ring and shake styles make it VISIBLE.
	 */
	private void initCheckBox() {
		checkBoxLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(60), this.getIntForScalX(40));
		checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBoxLP.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxLP.setMargins(0, 0, this.getIntForScalX(10), 0);
		checkBox = new MCCheckBox(context, model);
		checkBox.setId(ID_CHECKBOX);
		checkBox.setLayoutParams(checkBoxLP);
		this.addView(checkBox);
		checkBox.setVisibility(View.GONE);
	}

	public int gettitleId() {
		return ID_TITLE;
	}

	public int getBtnId() {
		return ID_BTN;
	}

	public int getDiscriptionId() {
		return ID_DISCRIPTION;
	}

	public int getSpareDiscriptionId() {
		return ID_SPAREDISCRIPTION;
	}

	public void setTitleText(String title) {
		this.title.setText(title);
	}

	public void setBtnImage(int resId) {
		this.btn.setImageResource(resId);
	}

	public void setDiscription(String text) {
		this.discription.setText(text);
	}

	public void setSpareDiscription(String text) {
		this.spareDiscription.setText(text);
	}

	public void setSpareDiscriptionTextColor(int color) {
		this.spareDiscription.setTextColor(color);
	}

	public void setSpareDiscriptionBg(int resId) {
		this.spareDiscription.setBackgroundResource(resId);
	}

	public void setTitleLP(RelativeLayout.LayoutParams titleLP) {
		this.title.setLayoutParams(titleLP);
	}

	public void setBtnLP(RelativeLayout.LayoutParams btnLP) {
		this.btn.setLayoutParams(btnLP);
	}

	public void setDiscriptionLP(RelativeLayout.LayoutParams discriptionLP) {
		this.discription.setLayoutParams(discriptionLP);
	}

	public void setSpareDiscriptionLP(
			RelativeLayout.LayoutParams spareDiscriptionLP) {
		this.spareDiscription.setLayoutParams(spareDiscriptionLP);
	}

	private void initTitle() {
		titleLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLP.setMargins(this.getIntForScalX(10), 0, 0, 0);
		title = new TextView(context);
		// The size is scaled by scalX over density; for example, scalX 1.5 and density 1.5 gives
		// 22.0F, while scalX 2 and density 1 gives 44.0F.
		title.setTextSize(22.0F * scalX / density);
		title.setTextColor(Color.BLACK);
		title.setId(ID_TITLE);
		title.setLayoutParams(titleLP);
		this.addView(title);
	}

	/**
	 * @param enabled
	 *            复选框是否可用
	 */
	public void setCheckEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
	}

	private void initBtn() {
		btnLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(60), this.getIntForScalX(40));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btnLP.setMargins(0, 0, this.getIntForScalX(10), 0);
		btn = new ImageView(context);
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setId(ID_BTN);
		btn.setLayoutParams(btnLP);
		this.addView(btn);
	}

	/**
	 * Placed BELOW the title by ID_TITLE, with the same 10-unit left margin so the two texts line
	 * up; it starts visible but every style method hides it.
	 */
	private void initDiscription() {
		discriptionLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		discriptionLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		discriptionLP.setMargins(this.getIntForScalX(10), 0, 0, 0);
		discription = new TextView(context);
		discription.setTextSize(16.0F * scalX / density);
		discription.setTextColor(Color.GRAY);
		discription.setId(ID_DISCRIPTION);
		discription.setLayoutParams(discriptionLP);
		this.addView(discription);
	}

	/**
	 * Sits LEFT_OF the button, and its negative right margin pulls it slightly toward the button;
	 * the time-area and upgrade styles replace these params with ones that place it RIGHT_OF the
	 * title instead.
	 */
	private void initSpareDiscription() {
		spareDiscriptionLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		spareDiscriptionLP.addRule(RelativeLayout.LEFT_OF, ID_BTN);
		spareDiscriptionLP.setMargins(this.getIntForScalX(10),
				this.getIntForScalX(14), this.getIntForScalX(-4), 0);
		spareDiscription = new TextView(context);
		spareDiscription.setTextSize(18.0F * scalX / density);
		spareDiscription.setTextColor(Color.BLACK);
		spareDiscription.setId(ID_SPAREDISCRIPTION);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
		this.addView(spareDiscription);
	}

	/**
	 * Hides every child but the title and blanks its text, so the caller must set the title with
	 * setTitleText afterwards.
	 */
	public void setOnlyTitleStyle() {
		btn.setVisibility(View.GONE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		title.setText("");
	}

	/**
	 * Shows the button with a background drawable rather than an image; when
	 * UiUtils.isGreater854x480() is true the second call replaces the first with the larger
	 * drawable.
	 */
	public void setRemindStyle() {
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		title.setText("消息通知");
		btn.setBackgroundResource(R.drawable.remind_open_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setBackgroundResource(R.drawable.remind_open_setting_big);
		}
	}

	/**
	 * Shows only the title and the check box; the ring and shake styles below follow the same
	 * pattern with different titles.
	 */
	public void setFollowSystemStyle() {
		btn.setVisibility(View.GONE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.VISIBLE);
		title.setText("推送通知方式跟随手机");
	}

	public void setRingStyle() {
		btn.setVisibility(View.GONE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.VISIBLE);
		title.setText("铃声");
	}

	public void setShakeStyle() {
		btn.setVisibility(View.GONE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.VISIBLE);
		title.setText("震动");
	}

	/**
	 * Swaps in smaller 40 by 30 button params without a right margin, and moves the spare
	 * description next to the title with a fixed height of 30 and centred text.
	 */
	public void setTimeAreaStyle() {
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.VISIBLE);
		checkBox.setVisibility(View.GONE);
		title.setText("静音时间段");
		btnLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(40), this.getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
		spareDiscription.setText("今日23：00--次日8：00");
		spareDiscriptionLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				this.getIntForScalX(30));
		spareDiscriptionLP.addRule(RelativeLayout.RIGHT_OF, ID_TITLE);
		spareDiscriptionLP.addRule(RelativeLayout.CENTER_VERTICAL);
		spareDiscriptionLP.setMargins(this.getIntForScalX(10), 0, 0, 0);
		spareDiscription.setGravity(Gravity.CENTER);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
	}

	/**
	 * Builds a white-on-drawable "NEW" badge next to the title, but the badge ends GONE after
	 * being made VISIBLE, so a caller shows it with setSpareDiscriptionVisible(View.VISIBLE).
	 */
	public void setUpgradeStyle() {
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.VISIBLE);
		checkBox.setVisibility(View.GONE);
		title.setText("版本更新");
		btnLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(40), this.getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
		spareDiscriptionLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(50), this.getIntForScalX(30));
		spareDiscriptionLP.addRule(RelativeLayout.RIGHT_OF, ID_TITLE);
		spareDiscriptionLP.addRule(RelativeLayout.CENTER_VERTICAL);
		spareDiscriptionLP.setMargins(this.getIntForScalX(10), 0, 0, 0);
		spareDiscription.setBackgroundResource(R.drawable.new_upgrade_setting);
		spareDiscription.setGravity(Gravity.CENTER);
		spareDiscription.setTextColor(Color.WHITE);
		spareDiscription.setText("NEW");
		spareDiscription.setVisibility(View.GONE);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
	}

	/**
	 * Shows the arrow button with the same 40 by 30 params as the time-area style, with no
	 * description and no check box.
	 */
	public void setAboutUsStyle() {
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		title.setText("关于我们");
		btnLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(40), this.getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
	}
	
	/**
	 * Same layout and drawables as setRemindStyle, differing only in the title text.
	 */
	public void setGestureRecognizeStyle(){
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		title.setText("手势解锁");
		btn.setBackgroundResource(R.drawable.remind_open_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setBackgroundResource(R.drawable.remind_open_setting_big);
		}
	}
	
	/**
	 * Same arrow-button setup as setAboutUsStyle, differing only in the title text.
	 */
	public void setGestureRecognizeSetStyle(){
		btn.setVisibility(View.VISIBLE);
		discription.setVisibility(View.GONE);
		spareDiscription.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		title.setText("设置手势解锁图案");
		btnLP = new RelativeLayout.LayoutParams(
				this.getIntForScalX(40), this.getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		 if (UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
	}

	/**
	 * Attaches only to the image button; check-box changes go through setCheckBoxCheckListener
	 * instead.
	 */
	public void setRightBtnOnClickListener(View.OnClickListener listener) {
		btn.setOnClickListener(listener);
	}

	public void setBtnBackground(int resId) {
		btn.setBackgroundResource(resId);
	}

	public void setCheckBoxCheckListener(MCCheckBox.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	public ImageView getBtn() {
		return btn;
	}

	/**
	 * Acts on the check box whatever its visibility, so it also works for styles that hide it.
	 */
	public void setChecked(boolean isChecked) {
		checkBox.setChecked(isChecked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setSpareDiscriptionVisible(int visibility) {
		spareDiscription.setVisibility(visibility);
	}

	public TextView getTitle() {
		return title;
	}
}
