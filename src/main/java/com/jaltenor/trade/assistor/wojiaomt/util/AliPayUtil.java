/*
 * Each getAliPayInstance call makes a new object bound to one context and order id. pay asks
 * AlipayStandIn.pay for that order and amount. A false result shows a short 支付未完成 toast; a true
 * result starts next only when startNext is set, and otherwise nothing further happens.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alipay.AlipayStandIn;

/**
 * Alipay payment for one order; the payment itself goes to the stand-in com.alipay.AlipayStandIn.
 */
public class AliPayUtil {

	private final Context mContext;
	private final String mOrderId;

	private AliPayUtil(Context context, String orderId) {
		mContext = context;
		mOrderId = orderId;
	}

	public static AliPayUtil getAliPayInstance(Context context, String orderId) {
		return new AliPayUtil(context, orderId);
	}

	/**
	 * Pays amount ("0.00") for the order; once paid, starts next if startNext is set.
	 */
	public void pay(String amount, Intent next, boolean startNext) {
		if (!AlipayStandIn.pay(mOrderId, amount)) {
			Toast.makeText(mContext, "支付未完成", Toast.LENGTH_SHORT).show();
		} else if (startNext) {
			mContext.startActivity(next);
		}
	}
}
