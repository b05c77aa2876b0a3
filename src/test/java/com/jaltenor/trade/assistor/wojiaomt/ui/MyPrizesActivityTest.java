/*
 * Tests the prizes screen opened with flag true, driven through an ActivityController so it can be
 * paused and resumed. With no prizes it offers a redeem link. After an award is added on the
 * backend, resuming shows the award, its tip appears in the prompt area and the redeem-method
 * dialog opens. Back then starts the event screen and finishes.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J32: my prizes, with the way to the event and to redeeming while there are none. */
@RunWith(RobolectricTestRunner.class)
public class MyPrizesActivityTest extends AppTestSupport {

	@Test
	public void showsThePrizesWonAndHowToRedeemThem() throws Exception {
		logIn("demo");
		ActivityController<MyPrizesActivity> controller = Robolectric.buildActivity(MyPrizesActivity.class,
				new Intent().putExtra("flag", true)).setup();
		MyPrizesActivity prizes = controller.get();
		waitFor(() -> texts(root(prizes)).contains("去兑奖"));
		click(prizes, "去兑奖");
		assertEquals(RedeemPrizesActivity.class.getName(), nextStarted(prizes).getComponent().getClassName());
		// The award is copied from awardList through a JSON round trip, so the fields put on it
		// below leave awardList unchanged.
		JSONObject award = new JSONObject(backend.data().getJSONArray("awardList").getJSONObject(0).toString());
		synchronized (backend) {
			backend.data().getJSONArray("awards").put(award.put("id", 9).put("userId", 1001).put("tip", "兑换成功")
					.put("cardOneCnt", "1").put("cardTwoCnt", "1").put("cardThreeCnt", "1"));
		}
		// The test waits for the award only after pausing and resuming, so that cycle is what
		// makes the screen show the added award.
		controller.pause().resume();
		waitFor(() -> texts(root(prizes)).contains("新春大礼包"));
		assertEquals("兑换成功", texts(prizes.findViewById(R.id.redeem_prizes_pormpt_layout)).get(0));
		click(prizes, "兑换方式");
		assertTrue(texts(dialog()).contains("兑换后奖品将发放到账户"));
		prizes.onBackPressed();
		assertEquals(ChineseNewYearActivity.class.getName(), nextStarted(prizes).getComponent().getClassName());
		assertTrue(prizes.isFinishing());
	}
}
