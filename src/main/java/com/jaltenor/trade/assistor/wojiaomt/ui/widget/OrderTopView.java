/*
 * Builds the order page's header once, in the constructor, from one OrderTO. The game icon is
 * bound by DetailBinderFactory.bindIcon into an 80-unit square ImageView, then addText appends the
 * lines in a fixed order: status in red at size 22, details in black at 18, dates in gray at 16.
 * Nothing is kept in a field, so a changed order needs a new view.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * Head of the order page: the game icon, the status and the order's number, goods, prices and
 * dates. Prices are whole yuan; the coupon and fee lines show only when there is one.
 */
public class OrderTopView extends MCLinearLayout {

	public OrderTopView(Context context, OrderTO order) {
		super(context);
		setBackgroundResource(R.drawable.bg_dialog_top);
		ImageView icon = new ImageView(context);
		LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(getIntForScalX(80), getIntForScalX(80));
		iconLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, 0);
		addView(icon, iconLP);
		DetailBinderFactory.bindIcon(icon, order.gameIcon);
		addText(order.orderStatus.description, 22, Color.RED);
		addText("订单号：" + order.orderNo, 18, Color.BLACK);
		addText("商品：" + order.itemTitle, 18, Color.BLACK);
		addText("商品价格：￥" + order.itemPrice, 18, Color.BLACK);
		// A coupon of 0 or less prints no line. The fee and completion lines are skipped instead
		// when TextUtils.isNotEmpty reports the text as empty.
		if (order.couponPrice > 0) {
			addText("代金券抵扣：￥" + order.couponPrice, 18, Color.BLACK);
		}
		if (TextUtils.isNotEmpty(order.itemFee)) {
			addText("手续费：￥" + order.itemFee, 18, Color.BLACK);
		}
		addText("下单时间：" + order.createdDate, 16, Color.GRAY);
		if (TextUtils.isNotEmpty(order.completeDate)) {
			addText("完成时间：" + order.completeDate, 16, Color.GRAY);
		}
	}
}
