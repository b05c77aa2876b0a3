/*
 * Exercises offers on an item for the demo user, who is logged in before each test. One path goes
 * from item 501's page through the offer screen, which shows an 80 to 100 range, on to step 4 of
 * the purchase and the pay password. It ends on the member's bargain list with the offer stored on
 * the server. Another test feeds the offer screen bad amounts, and a third opens it for item 502,
 * which the screen refuses and closes.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: making an offer on an item. */
@RunWith(RobolectricTestRunner.class)
public class ItemBargainActivityTest extends AppTestSupport {

	@Before
	public void logInDemo() throws Exception {
		logIn("demo");
	}

	@Test
	public void offersFromTheItemPageAndListsTheBargain() throws Exception {
		Activity detail = start(GameItemDetailActvity.class, new Intent().putExtra("gameId", "501"));
		waitFor(() -> detail.findViewById(R.id.btnBuyerBrgain) != null);
		detail.findViewById(R.id.btnBuyerBrgain).performClick();
		// Robolectric records a started activity without launching it, so the test starts the
		// offer screen itself from the recorded intent.
		Activity bargain = start(ItemBargainActivity.class, nextStarted(detail));
		TextView range = (TextView) bargain.findViewById(R.id.tvBargainTitle);
		waitFor(() -> range.getText().length() > 0);
		assertEquals("当前商品可议价范围：80-100元", range.getText().toString());
		((EditText) bargain.findViewById(R.id.etBargain)).setText("90");
		bargain.findViewById(R.id.btBargainSubmit).performClick();
		Intent next = nextStarted(bargain);
		assertTrue(bargain.isFinishing());
		Activity step4 = ItemBuyStep1ActivityTest.step4(next);
		confirmPayPassword("888888");
		assertEquals(MemberBargainActivity.class.getName(), nextStarted(step4).getComponent().getClassName());
		assertEquals("议价成功", ShadowToast.getTextOfLatestToast());
		synchronized (backend) {
			JSONArray bargains = backend.data().getJSONArray("bargains");
			JSONObject made = bargains.getJSONObject(bargains.length() - 1);
			assertEquals("501", made.getString("itemId"));
			assertEquals("90", made.getString("payPrice"));
			// 370 is 460 less the 90 offered, 460.00 being the available balance the other tests
			// hand in.
			assertEquals(370, backend.data().getJSONArray("users").getJSONObject(0).getInt("balance"));
		}
	}

	/**
	 * Opens the offer screen directly, skipping the item page, with a bare item that holds only
	 * its id plus the available balance as a string.
	 */
	private static Activity bargain(long id, String balance) {
		ItemTO item = new ItemTO();
		item.id = id;
		return start(ItemBargainActivity.class, new Intent().putExtra("ItemTO", item).putExtra("availBalance", balance));
	}

	/**
	 * Types a price, submits and returns the newest toast, so each call reads the message raised
	 * by its own attempt.
	 */
	private static String offer(Activity bargain, String price) {
		((EditText) bargain.findViewById(R.id.etBargain)).setText(price);
		bargain.findViewById(R.id.btBargainSubmit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refusesOffersOutsideTheRules() throws Exception {
		Activity bargain = bargain(501, "85.50");
		waitFor(() -> ((TextView) bargain.findViewById(R.id.tvBargainTitle)).getText().length() > 0);
		// With the range 80-100 and 85.50 available, the checks go in this order. Empty is refused
		// first, and 79 and 101 fall outside the range. 86 is in range but above the balance, and
		// 85.5, though in range and affordable, is still refused as an amount in the wrong form.
		// None of these starts a screen, while 80, the lowest allowed, goes on to step 4.
		assertEquals("议价不能为空", offer(bargain, ""));
		assertEquals("议价超出范围", offer(bargain, "79"));
		assertEquals("议价超出范围", offer(bargain, "101"));
		assertEquals("余额不足，请充值后再试", offer(bargain, "86"));
		assertEquals("输入的金额不合法", offer(bargain, "85.5"));
		assertNull(shadowOf(bargain).getNextStartedActivity());
		offer(bargain, "80");
		assertEquals(ItemBuyStep4Activity.class.getName(), shadowOf(bargain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closesForAnItemThatTakesNoOffers() throws Exception {
		Activity bargain = bargain(502, "460.00");
		waitFor(() -> bargain.isFinishing());
		assertEquals("该商品不支持议价", ShadowToast.getTextOfLatestToast());
	}
}
