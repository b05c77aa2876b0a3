/*
 * One panel layout shared by the waiting states. The public constructor supplies the buyer's
 * stocking text, and the package constructor lets subclasses such as InspectionView pass their own
 * text and a null chat.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * Order panel for the waiting states: the order's notice (HTML) or a default text, any
 * difference or arbitration texts, and a "联系客服" button that runs the chat runnable.
 */
public class OrderStockingView extends MCLinearLayout {

	public OrderStockingView(Context context, OrderTO order, Runnable chat) {
		this(context, order, chat, "卖家正在为您备货，请耐心等待；如有疑问请联系客服。");
	}

	/** text is shown when the order has no notice; a null chat leaves the button out. */
	OrderStockingView(Context context, OrderTO order, final Runnable chat, String text) {
		super(context);
		setBackgroundResource(R.drawable.bg_dialog_bottom);
		// The order's own notice takes precedence over the default text; both go through
		// Html.fromHtml, so the default may also carry markup.
		addText(Html.fromHtml(TextUtils.isNotEmpty(order.notice) ? order.notice : text), 18, Color.DKGRAY);
		// Each extra text gets its own smaller grey line in this fixed order, and empty ones are
		// skipped.
		for (String desc : new String[] { order.differenceDesc, order.arbitrateDesc, order.arbitrateResult }) {
			if (TextUtils.isNotEmpty(desc)) {
				addText(Html.fromHtml(desc), 16, Color.GRAY);
			}
		}
		if (chat != null) {
			addButton("联系客服", new OnClickListener() {
				@Override
				public void onClick(View v) {
					chat.run();
				}
			});
		}
	}
}
