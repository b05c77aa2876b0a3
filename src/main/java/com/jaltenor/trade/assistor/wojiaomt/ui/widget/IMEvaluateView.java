/*
 * Only the inherited setup runs: a vertical MCLinearLayout that reads the scale values and has no
 * child views.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Body of the IM service-rating dialog. Nothing in the app builds one yet, so it has no content.
 */
public class IMEvaluateView extends MCLinearLayout {

	public IMEvaluateView(Context context) {
		super(context);
	}
}
