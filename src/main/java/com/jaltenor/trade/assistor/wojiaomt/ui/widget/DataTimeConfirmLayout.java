/*
 * Reuses the inherited confirm/cancel box and only fills its title and notice with the
 * date-confirmation texts.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Confirm box for a chosen date.
 */
public class DataTimeConfirmLayout extends ConfirmCancaelLayout {

	public DataTimeConfirmLayout(Context context) {
		super(context);
		title.setText("确认日期");
		notice.setText("确定选择该日期吗？");
	}
}
