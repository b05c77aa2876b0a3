/*
 * A vertical stack of the item title, a hidden summary line and one button; setDate fills the
 * summary and makes it visible. The mode string only changes the button's text; the click does the
 * same in every mode.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * Foot of every buy step: the item and a button that runs the step's runnable (a null runnable
 * leaves the button to the caller). In "Money_Not_Enough" mode setDate shows what is still owed
 * and the button reads "立即充值".
 */
public class ItemBuyView extends MCLinearLayout {
	private final TextView mInfo;
	private final TextView mNextBtn;

	public ItemBuyView(Context context, final Runnable runnable, ItemTO item, String mode) {
		super(context);
		addText("商品：" + item.title, 18, Color.BLACK);
		// Empty and GONE until setDate is called, so steps that never call it show no summary.
		mInfo = addText("", 18, Color.BLACK);
		mInfo.setVisibility(View.GONE);
		mNextBtn = addButton("Money_Not_Enough".equals(mode) ? "立即充值" : "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (runnable != null) {
					runnable.run();
				}
			}
		});
	}

	/**
	 * Exposed so a caller that passed a null runnable can attach its own listener.
	 */
	public View getNextBtn() {
		return mNextBtn;
	}

	/** Owed = item value − coupon value − balance; missing amounts count as 0. */
	public void setDate(String couponValue, String availBalance, String itemValue) {
		double coupon = toDouble(couponValue), balance = toDouble(availBalance), value = toDouble(itemValue);
		// Each amount has two decimals. Item 100, coupon 20 and balance 50 give 还需支付 ￥30.00.
		mInfo.setText(String.format("商品总价：￥%.2f\n代金券抵扣：￥%.2f\n账户余额：￥%.2f\n还需支付：￥%.2f",
				value, coupon, balance, value - coupon - balance));
		mInfo.setVisibility(View.VISIBLE);
	}

	private static double toDouble(String s) {
		return TextUtils.isEmpty(s) ? 0 : Double.parseDouble(s);
	}
}
