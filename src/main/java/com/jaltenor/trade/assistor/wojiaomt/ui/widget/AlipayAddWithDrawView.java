/*
 * Only passes the context to MCLinearLayout; it adds no views or behaviour of its own.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Alipay withdrawal form of the fund pages. No screen builds it now, so it is empty.
 */
public class AlipayAddWithDrawView extends MCLinearLayout {

	public AlipayAddWithDrawView(Context context) {
		super(context);
	}
}
