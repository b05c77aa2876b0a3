/*
 * Only gives InfoQAConfirmLayout's content setter a name for the goods text; the title and close
 * button are left to the caller.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Shows the content of bought goods: the explanation box with the goods text as its body.
 */
public class InfoMationConfirmLayout extends InfoQAConfirmLayout {

	public InfoMationConfirmLayout(Context context) {
		super(context);
	}

	/** Callers pass plain text, so its line breaks stay. */
	public void setWebInfo(String info) {
		setContent(info);
	}
}
