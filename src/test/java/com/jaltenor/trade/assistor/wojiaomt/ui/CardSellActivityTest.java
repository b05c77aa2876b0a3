/*
 * Buys phone top-ups, cards and Q coins through CardSellActivity, then checks the backend: the
 * demo user's balance, the last order's title and the card stock. fromHome logs in, taps a home
 * shortcut and follows the intent it starts; sell waits until a given price label has loaded. pay
 * taps a price, presses buy and confirms the pay password. The balance starts at 460 and each
 * purchase takes the discounted charge, for example 49.5 for a 50元 item and 9.8 for 10Q币. Refused
 * purchases leave the balance at 460 and start nothing.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone top-up, cards and Q coins, paid from the balance with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class CardSellActivityTest extends AppTestSupport {

	/** The contacts: contact 7 has the number "+86 139-0013-9000". */
	public static class Contacts extends QueryProvider {
		/**
		 * Builds the cursor with the caller's own projection and adds a row only when the first
		 * selection argument is "7"; any other contact gets an empty cursor rather than null.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if ("7".equals(args[0])) {
				c.addRow(new Object[] { "+86 139-0013-9000" });
			}
			return c;
		}
	}

	private Activity sell(Intent intent, String loaded) throws Exception {
		Activity sell = start(CardSellActivity.class, intent);
		waitFor(() -> texts(root(sell)).contains(loaded));
		return sell;
	}

	private Activity fromHome(int button, String loaded) throws Exception {
		logIn("demo");
		Activity home = start(HomeActivity.class, null);
		home.findViewById(button).performClick();
		Intent intent = nextStarted(home);
		assertEquals(CardSellActivity.class.getName(), intent.getComponent().getClassName());
		return sell(intent, loaded);
	}

	private void pay(Activity sell, String price, int buy) throws Exception {
		click(sell, price);
		sell.findViewById(buy).performClick();
		confirmPayPassword("888888");
	}

	/**
	 * users[0] is the account these tests log in as "demo".
	 */
	private double balance() throws Exception {
		return backend.data().getJSONArray("users").getJSONObject(0).getDouble("balance");
	}

	/**
	 * The newest order is the array's last element; on an empty array the index would be -1 and
	 * getJSONObject would throw.
	 */
	private JSONObject lastOrder() throws Exception {
		JSONArray orders = backend.data().getJSONArray("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	@Test
	public void topsUpAPhoneFromTheBalance() throws Exception {
		Activity sell = fromHome(R.id.home_view_bottom_prepaid_recharge, "50元");
		((EditText) sell.findViewById(R.id.mobile_fee_sell_inputPhNum)).setText("13800138000");
		pay(sell, "50元", R.id.mobile_fee_sell_buy);
		assertEquals(MyGoodsActivity.class.getName(), nextStarted(sell).getComponent().getClassName());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// 460 − 49.5 = 410.5: a 50元 top-up charges 49.5 against the starting balance of 460.
		assertEquals(460 - 49.5, balance(), 0.001);
		assertEquals("话费充值 13800138000 50元", lastOrder().getString("itemTitle"));
		// The number just used is persisted under KEY_MOBILE_FEE_KEY.
		assertEquals("13800138000", PreferenceUtil.getInstance(app).getString("KEY_MOBILE_FEE_KEY", ""));
	}

	@Test
	public void buysACard() throws Exception {
		logIn("demo");
		// flag 1 opens the card page directly, without going through home. The home shortcuts send
		// 0 for top-ups and 3 for Q coins.
		Activity sell = sell(new Intent().putExtra("flag", 1), "50元");
		pay(sell, "50元", R.id.btnCardSellBuy);
		assertEquals(MyGoodsActivity.class.getName(), nextStarted(sell).getComponent().getClassName());
		assertEquals(460 - 49.5, balance(), 0.001);
		assertEquals("移动充值卡 50元", lastOrder().getString("itemTitle"));
		// After one sale, the first face price of the first card has stock 4.
		assertEquals(4, backend.data().getJSONArray("cards").getJSONObject(0).getJSONArray("facePrices").getJSONObject(0).getInt("stock"));
	}

	@Test
	public void buysQCoins() throws Exception {
		Activity sell = fromHome(R.id.home_view_bottom_buying_q_bit, "10Q币");
		// The first visible EditText on the Q-coin page takes the account number.
		shown(root(sell), EditText.class).get(0).setText("100200300");
		click(sell, "10Q币");
		click(sell, "购买");
		confirmPayPassword("888888");
		assertEquals(MyGoodsActivity.class.getName(), nextStarted(sell).getComponent().getClassName());
		// 460 − 9.8 = 450.2 for 10Q币.
		assertEquals(460 - 9.8, balance(), 0.001);
		assertEquals("Q币充值 100200300 10Q币", lastOrder().getString("itemTitle"));
	}

	@Test
	public void refusesUnsupportedNumbersAndAnOutOfStockCard() throws Exception {
		Activity sell = fromHome(R.id.home_view_bottom_prepaid_recharge, "50元");
		((EditText) sell.findViewById(R.id.mobile_fee_sell_inputPhNum)).setText("13312345678");
		click(sell, "30元");
		sell.findViewById(R.id.mobile_fee_sell_buy).performClick();
		// The toast is already there straight after the click, so this refusal is made without
		// waiting on the backend.
		assertEquals("暂不支持电信号码30元充值，请重新选择充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) sell.findViewById(R.id.mobile_fee_sell_inputPhNum)).setText("23800138000");
		click(sell, "50元");
		sell.findViewById(R.id.mobile_fee_sell_buy).performClick();
		// A number starting with 2 gets a different refusal: no direct top-up is offered for it.
		toast("对不起，暂时不支持此类直充服务");
		click(sell, "购买充值卡");
		waitFor(() -> texts(root(sell)).contains("100元"));
		// 100元 is the card face that is out of stock.
		pay(sell, "100元", R.id.btnCardSellBuy);
		toast("该面额暂时缺货");
		// Nothing is started and the balance is still 460, so the out-of-stock card was not
		// charged.
		assertNull(shadowOf(sell).getNextStartedActivity());
		assertEquals(460, balance(), 0.001);
	}

	@Test
	public void fillsInThePickedContactsNumberAndStaysLoggedIn() throws Exception {
		// Registers Contacts for the contacts authority, so the query the activity makes after the
		// pick reaches it.
		provide(ContactsContract.AUTHORITY, Contacts.class);
		Activity sell = fromHome(R.id.home_view_bottom_prepaid_recharge, "50元");
		sell.findViewById(R.id.mobile_fee_sell_getPhNum).performClick();
		Intent pick = shadowOf(sell).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned URI ends in 7, the one id Contacts answers. "+86 139-0013-9000" must come
		// back as 13900139000, with the country prefix, spaces and dashes removed.
		shadowOf(sell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13900139000", ((TextView) sell.findViewById(R.id.mobile_fee_sell_inputPhNum)).getText().toString());
		assertTrue(JaltenorApp.isLogin);
		// Coming back from the picker keeps the login and starts no further screen.
		assertNull(shadowOf(sell).getNextStartedActivity());
	}
}
