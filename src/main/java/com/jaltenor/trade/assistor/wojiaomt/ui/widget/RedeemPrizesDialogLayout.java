/*
 * Provides thin setters over ConfirmCancaelLayout's title, notice and confirm views, which the
 * caller fills after construction. setConfirmVisibility takes a View visibility constant such as
 * GONE.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Prize-redemption information: the confirm box with the caller's title and text.
 */
public class RedeemPrizesDialogLayout extends ConfirmCancaelLayout {

	public RedeemPrizesDialogLayout(Context context) {
		super(context);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContentInfo(String text) {
		notice.setText(text);
	}

	public void setConfirmVisibility(int visibility) {
		confirm.setVisibility(visibility);
	}
}
