/*
 * Passes a null chat runnable, so this panel never shows the contact button. Status "2" gets the
 * pick-up text, and every other status gets the checking text.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;

/**
 * The seller's panel while the buyer picks up (status 2) or checks (status 3) the goods.
 */
public class InspectionView extends OrderStockingView {

	public InspectionView(Context context, OrderTO order) {
		super(context, order, null, "2".equals(order.orderStatus.id) ? "等待买家提货，买家确认后货款将转入您的账户。"
				: "买家已提货，正在验货；验货完成后货款将转入您的账户。");
	}
}
