/*
 * Reuses OrderStockingView's layout as it is and passes only a fixed escrow message; the chat
 * Runnable goes to OrderStockingView unchanged.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;

/**
 * Order panel for status 9, game coins held in escrow, with the "联系客服" button.
 */
public class OrderTrusteeshipView extends OrderStockingView {

	public OrderTrusteeshipView(Context context, OrderTO order, Runnable chat) {
		super(context, order, chat, "您的游戏币已由平台托管，客服将尽快为您完成交易；如有疑问请联系客服。");
	}
}
