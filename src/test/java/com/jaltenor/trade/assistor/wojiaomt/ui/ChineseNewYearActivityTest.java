/*
 * Opens the New-Year event as the demo user, scratches once, and checks that the screen agrees
 * with the backend's card counts. The user starts with one 福 card, so after one scratch the counts
 * under keys "1", "2" and "3" add up to 2, whichever card was won. The expected text is built from
 * those counts; for example, it reads 福 ×1, 禄 ×1, 寿 ×0 when the scratch won 禄.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The New-Year event: scratching wins a card, shown with the cards held. */
@RunWith(RobolectricTestRunner.class)
public class ChineseNewYearActivityTest extends AppTestSupport {

	@Test
	public void scratchesACardAndShowsItAmongTheCardsHeld() throws Exception {
		logIn("demo");
		Activity event = start(ChineseNewYearActivity.class, null);
		waitFor(() -> texts(root(event)).toString().contains("福 ×1"));
		click(event, "刮一刮");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("恭喜您刮到一张"));
		JSONObject cards = backend.data().getJSONArray("users").getJSONObject(0).getJSONObject("cards");
		// optInt gives 0 for a card kind the user holds none of, so a missing key still adds
		// correctly.
		assertEquals(2, cards.optInt("1") + cards.optInt("2") + cards.optInt("3"));
		String held = "福 ×" + cards.optInt("1") + "\n禄 ×" + cards.optInt("2") + "\n寿 ×" + cards.optInt("3");
		waitFor(() -> texts(root(event)).toString().contains(held));
		click(event, "我的奖品");
		Intent prizes = nextStarted(event);
		assertEquals(MyPrizesActivity.class.getName(), prizes.getComponent().getClassName());
		// The prizes screen is opened with flag set to true.
		assertTrue(prizes.getBooleanExtra("flag", false));
	}
}
