/*
 * Vertical LinearLayout that subclasses fill by calling its helpers in order. Each add method
 * creates a view, sizes it in 480-wide units through getIntForScalX, appends it at the end and
 * returns it for later use. The scale factors are copied from JaltenorApp when the view is made,
 * so they must be set there before any of these views is built.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Base of the views built in code. Sizes are given for a 480-wide screen and scaled with scalX;
 * text sizes are n*scalX/density, so they are n sp when scalX equals density.
 */
public class MCLinearLayout extends LinearLayout {
	/**
	 * Kept for the helpers, which build their child views with it.
	 */
	protected Context context;
	protected float scalX;
	protected float density;

	public MCLinearLayout(Context context) {
		super(context);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		density = JaltenorApp.DENSITY;
		setOrientation(VERTICAL);
	}

	protected int getIntForScalX(int n) {
		// Truncates toward zero: with scalX 1.5, 15 becomes 22 and 80 becomes 120.
		return (int) (n * scalX);
	}

	/** Appends a full-width text line with side margins of 15. */
	protected TextView addText(CharSequence text, float size, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// setTextSize takes sp, which the platform multiplies by density. Dividing by density
		// leaves scalX in charge: size 20 with scalX 1.5 and density 1.5 gives 20 sp, drawn 30
		// pixels high.
		tv.setTextSize(size * scalX / density);
		tv.setTextColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 15 units on each side and 10 above; nothing below, so the next view's top margin sets
		// the gap.
		lp.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), 0);
		addView(tv, lp);
		return tv;
	}

	/** Appends a primary button (white text on select_btn_login) that calls the listener. */
	protected TextView addButton(String text, View.OnClickListener listener) {
		TextView btn = addText(text, 22, Color.WHITE);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundResource(R.drawable.select_btn_login);
		// addText has already attached LayoutParams, so the height and bottom margin are changed
		// in place, not replaced.
		btn.getLayoutParams().height = getIntForScalX(60);
		((LinearLayout.LayoutParams) btn.getLayoutParams()).bottomMargin = getIntForScalX(10);
		btn.setOnClickListener(listener);
		return btn;
	}

	/** Appends a one-line input box; a password box masks what is typed. */
	protected EditText addEdit(String hint, boolean password) {
		EditText et = new EditText(context);
		et.setHint(hint);
		et.setSingleLine(true);
		et.setTextSize(20 * scalX / density);
		et.setBackgroundResource(R.drawable.bg_input);
		if (password) {
			// Without this flag the box takes plain, unmasked text.
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(60));
		lp.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), 0);
		addView(et, lp);
		return et;
	}

	/** Appends a "显示密码" row whose SlipButton shows the password in clear while it is on. */
	protected void addShowPwdSwitch(final EditText pwd) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView label = new TextView(context);
		label.setText("显示密码");
		label.setTextSize(18 * scalX / density);
		label.setTextColor(Color.BLACK);
		// Zero width with weight 1 lets the label take all the width the switch leaves.
		row.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		SlipButton slip = new SlipButton(context, null);
		slip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				pwd.setTransformationMethod(CheckState ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		// The switch has a fixed size of 80×40 units.
		row.addView(slip, getIntForScalX(80), getIntForScalX(40));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), 0);
		addView(row, lp);
	}
}
