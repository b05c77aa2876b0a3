/*
 * Tests redeeming the event's cards. redeem opens the screen for demo, taps redeem, confirms the
 * dialog and expects the given toast. In the first test demo holds every kind of card, so
 * redeeming takes one of each and adds the award. In the second demo has only one card, so the
 * request is refused and nothing is awarded.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Redeeming a full set of the event's cards for its award. */
@RunWith(RobolectricTestRunner.class)
public class RedeemPrizesActivityTest extends AppTestSupport {

	private Activity redeem(String toast) throws Exception {
		logIn("demo");
		Activity redeem = start(RedeemPrizesActivity.class, null);
		waitFor(() -> texts(root(redeem)).contains("兑换"));
		click(redeem, "兑换");
		click(dialog(), "确认");
		toast(toast);
		return redeem;
	}

	@Test
	public void redeemsACollectedSetForTheAward() throws Exception {
		JSONObject cards = backend.data().getJSONArray("users").getJSONObject(0).getJSONObject("cards");
		synchronized (backend) {
			// Card 1 is already at 1, so this makes 1, 1, 2; one redemption leaves 0, 0, 1, as
			// asserted.
			cards.put("2", 1).put("3", 2);
		}
		Activity redeem = redeem("兑换成功，奖品已放入我的奖品");
		assertEquals("{\"1\":0,\"2\":0,\"3\":1}", cards.toString());
		assertEquals("新春大礼包", backend.data().getJSONArray("awards").getJSONObject(0).getString("awardName"));
		waitFor(() -> texts(root(redeem)).toString().contains("福×0  禄×0  寿×1"));
	}

	@Test
	public void refusesBeforeAllCardsAreCollected() throws Exception {
		Activity redeem = redeem("卡片未集齐，不能兑奖");
		assertEquals(0, backend.data().getJSONArray("awards").length());
		assertTrue(texts(root(redeem)).toString().contains("福×1  禄×0  寿×0"));
	}
}
