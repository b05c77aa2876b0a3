/*
 * Requests one game's goods categories and, when the server answers 200, opens the trading options
 * screen with the game's id, its name and the category array as text; otherwise it shows the
 * server's message.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.TradingOptionsActivity2;

import org.json.JSONObject;

/**
 * Sale: loads the game's goods categories and opens TradingOptionsActivity2 with them
 */
public class SaleUtil {

	private static final SaleUtil sInstance = new SaleUtil();

	public static SaleUtil getInstance() {
		return sInstance;
	}

	/** flag: its meaning is not visible in the one caller, which passes true; it is not used. */
	public void toSale(final Context context, final String gameId, final String gameName, boolean flag) {
		DetailModelUtil.getData(UriHelper.getGoodsCategory(gameId), null, new AbstractDataCallback<JSONObject>(null, context) {
			// Left empty: the result and its code are handled in onSucess4JSONObject instead.
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					// String.valueOf turns a missing goodsCategories array into the text "null".
					context.startActivity(new Intent(context, TradingOptionsActivity2.class).putExtra("gameId", gameId)
							.putExtra("gameName", gameName)
							.putExtra("gameJsonArray", String.valueOf(t.optJSONArray("goodsCategories"))));
				} else {
					// An empty or null message falls back to 网络错误.
					Toast.makeText(context, TextUtils.isEmpty(resultMsg) ? "网络错误" : resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
