/*
 * Only passes the context to MCLinearLayout; it adds no views or behaviour of its own.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Bank withdrawal form of the fund pages. No screen builds it now, so it is empty.
 */
public class BankAddWithDrawView extends MCLinearLayout {

	public BankAddWithDrawView(Context context) {
		super(context);
	}
}
