/*
 * Adds a masked input to the inherited confirm box and moves the inherited button row below it;
 * getInput reads the typed text.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Pay-password prompt: the confirm box with a password field above its buttons. Callers put
 * their own text into the notice.
 */
public class InputPwConfirmLayout extends ConfirmCancaelLayout {
	private final EditText input;

	public InputPwConfirmLayout(Context context) {
		super(context);
		title.setText("请输入支付密码");
		// addEdit appends at the end, which is why btnLayout is then removed and added again after
		// the field.
		input = addEdit("支付密码", true);
		// the buttons go back to the bottom
		removeView(btnLayout);
		addView(btnLayout);
	}

	public String getInput() {
		return input.getText().toString();
	}

	public EditText getConatentEdit() {
		return input;
	}
}
