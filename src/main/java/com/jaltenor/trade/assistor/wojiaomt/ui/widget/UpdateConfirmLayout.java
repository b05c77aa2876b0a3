/*
 * Fills the inherited title and notice with fixed update text; the button behaviour stays with the
 * parent and the caller.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Confirm box for updating the app.
 */
public class UpdateConfirmLayout extends ConfirmCancaelLayout {

	public UpdateConfirmLayout(Context context) {
		super(context);
		title.setText("版本更新");
		notice.setText("发现新版本，是否立即更新？");
	}
}
