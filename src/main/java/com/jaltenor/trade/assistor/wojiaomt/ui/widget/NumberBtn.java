/*
 * Empty RelativeLayout subclass that only passes its Context to the superclass.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class NumberBtn extends RelativeLayout {
	public NumberBtn(Context context) {
		super(context);
	}
}
