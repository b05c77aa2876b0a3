/*
 * Both entry points build the target Intent first. start then fetches the member record and, on
 * success, adds the phone number and the available balance before handing the intent to
 * MemberFastModifyUtil.safetyVerification, which decides what happens next; this class never
 * starts the activity itself. The buy and bargain screens read the balance under different keys.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.ItemBargainActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.ItemBuyStep1Activity;

import java.math.BigDecimal;

/**
 * Buy or bargain: loads the member's phone and balance, then opens the first step
 */
public class BuyUtil {

	private static final BuyUtil sInstance = new BuyUtil();

	public static BuyUtil getInstance() {
		return sInstance;
	}

	public void toBuy(Context context, ItemTO item, int quantity) {
		Intent intent = new Intent(context, ItemBuyStep1Activity.class).putExtra("KEY_ITEM_TO", item)
				.putExtra("KEY_QUANTITY", String.valueOf(quantity))
				.putExtra("KEY_ITEM_VALUE", new BigDecimal(item.price).multiply(new BigDecimal(quantity)).toPlainString());
		start(context, intent, "购买商品", "KEY_AVAIL_BALANCE");
	}

	public void toBargain(Context context, ItemTO item) {
		// Bargaining passes no action text.
		start(context, new Intent(context, ItemBargainActivity.class).putExtra("ItemTO", item), null, "availBalance");
	}

	private void start(final Context context, final Intent intent, final String action, final String balanceKey) {
		DetailModelUtil.getData(UriHelper.getMemberUri(), null, new AbstractDataCallback<MemberInfoTO>(null, context) {
			@Override
			public void onSuccess(MemberInfoTO t) {
				intent.putExtra("KEY_PHONENUM", t.phoneNum).putExtra(balanceKey, t.availBalance);
				MemberFastModifyUtil.getInstance().safetyVerification(context, action, intent, t);
			}
		});
	}
}
