package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.AlipayStandIn;
import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11: buying an item in steps 1-4. */
@RunWith(RobolectricTestRunner.class)
public class ItemBuyStep1ActivityTest extends AppTestSupport {

	@Before
	public void logInDemo() throws Exception {
		logIn("demo");
	}

	/**
	 * The extras carry the item, the phone, the quantity, the item value and the available balance
	 * as strings, under the KEY_ names the steps read; only the item's id and title are set.
	 */
	private static Intent buy(long id, String value, String balance) {
		ItemTO item = new ItemTO();
		item.id = id;
		item.title = "商品" + id;
		return new Intent().putExtra("KEY_ITEM_TO", item).putExtra("KEY_PHONENUM", "13800138000").putExtra("KEY_QUANTITY", "1")
				.putExtra("KEY_ITEM_VALUE", value).putExtra("KEY_AVAIL_BALANCE", balance);
	}

	/** Step 4 with its form filled; the pay password dialog open. */
	static Activity step4(Intent intent) throws Exception {
		Activity step4 = start(ItemBuyStep4Activity.class, intent);
		// The form is built after loading, so the test waits until exactly two text fields are
		// shown. It then fills the role name and the phone in that order before confirming.
		waitFor(() -> shown(step4.findViewById(R.id.dynamic_model_view_layout), EditText.class).size() == 2);
		List<EditText> form = shown(step4.findViewById(R.id.dynamic_model_view_layout), EditText.class);
		form.get(0).setText("李逍遥");
		form.get(1).setText("13800138000");
		click(step4, "确定");
		return step4;
	}

	@Test
	public void buysFromTheItemPageWithACoupon() throws Exception {
		Activity detail = start(GameItemDetailActvity.class, new Intent().putExtra("gameId", "501"));
		waitFor(() -> detail.findViewById(R.id.btnBuyerSubmit) != null);
		detail.findViewById(R.id.btnBuyerSubmit).performClick();
		Activity step1 = start(ItemBuyStep1Activity.class, nextStarted(detail));
		// Step 1 adds its coupon views after loading; the view with id 1 is clicked, then the plus
		// button raises the count before confirming.
		waitFor(() -> step1.findViewById(1) != null);
		step1.findViewById(1).performClick();
		click(step1, "＋");
		click(step1, "确定");
		Activity step3 = start(ItemBuyStep3Activity.class, nextStarted(step1));
		step3.findViewById(R.id.secure_activity_checkCodeButton).performClick();
		waitFor(() -> backend.checkCode("13800138000", 78) != null);
		((EditText) step3.findViewById(R.id.secure_activity_checkCodeEditText)).setText(backend.checkCode("13800138000", 78));
		click(step3, "确定");
		Activity step4 = step4(nextStarted(step3));
		confirmPayPassword("888888");
		String orderId = nextStarted(step4).getStringExtra("KEY_ITEM_TO_ORDER_ID");
		synchronized (backend) {
			JSONArray orders = backend.data().getJSONArray("orders");
			JSONObject order = orders.getJSONObject(orders.length() - 1);
			assertEquals(orderId, order.getString("id"));
			assertEquals("501", order.getString("itemId"));
			// The order keeps price 90 and coupon 10, the value of 100 less one coupon. The
			// balance ends at 370, which is 460 less the 90 paid.
			assertEquals(90, order.getInt("itemPrice"));
			assertEquals(10, order.getInt("couponPrice"));
			assertEquals("李逍遥", order.getJSONObject("form").getString("roleName"));
			assertEquals(370, backend.data().getJSONArray("users").getJSONObject(0).getInt("balance"));
		}
	}

	@Test
	public void refusesAWrongPayPassword() throws Exception {
		Activity step4 = step4(buy(501, "100", "460.00"));
		confirmPayPassword("123456");
		toast("支付密码错误");
		assertNull(shadowOf(step4).getNextStartedActivity());
		synchronized (backend) {
			// The count must stay at the 3 orders held before the attempt, so a refused password
			// adds none.
			assertEquals(3, backend.data().getJSONArray("orders").length());
		}
	}

	@Test
	public void sendsAShortBalanceToAlipayAndGoesOnOncePaid() throws Exception {
		Activity step1 = start(ItemBuyStep1Activity.class, buy(502, "800", "460.00"));
		waitFor(() -> step1.findViewById(1) != null);
		click(step1, "确定");
		Activity step2 = start(ItemBuyStep2Activity.class, nextStarted(step1));
		// Item value 800 against 460.00 available leaves 340.00 to pay, which step 2 shows before
		// any top-up.
		assertTrue(texts(step2.getWindow().getDecorView()).toString().contains("还需支付：￥340.00"));
		click(step2, "立即充值");
		toast("支付未完成");
		assertNull(shadowOf(step2).getNextStartedActivity());
		AlipayStandIn.setPaid(true);
		click(step2, "立即充值");
		Intent step3 = nextStarted(step2);
		assertEquals(ItemBuyStep3Activity.class.getName(), step3.getComponent().getClassName());
		assertEquals("13800138000", step3.getStringExtra("KEY_PHONENUM"));
	}

	@Test
	public void buysWithAnOptionalPatternFieldLeftEmpty() throws Exception {
		synchronized (backend) {
			// Adds a third, optional field with a pattern. Left empty it must raise no toast, so
			// the pattern may not be checked against empty text of a field that is not required.
			backend.data().getJSONArray("contactForm").put(new JSONObject().put("view", "EditText").put("name", "qq").put("title", "QQ")
					.put("maxLength", "12").put("regex", "d{5,12}").put("regexError", "请输入正确的QQ号").put("required", false));
		}
		Activity step4 = start(ItemBuyStep4Activity.class, buy(501, "100", "460.00"));
		waitFor(() -> shown(step4.findViewById(R.id.dynamic_model_view_layout), EditText.class).size() == 3);
		List<EditText> form = shown(step4.findViewById(R.id.dynamic_model_view_layout), EditText.class);
		form.get(0).setText("李逍遥");
		form.get(1).setText("13800138000");
		click(step4, "确定");
		assertNull(ShadowToast.getTextOfLatestToast());
		confirmPayPassword("888888");
		assertEquals(OrderActivity.class.getName(), nextStarted(step4).getComponent().getClassName());
	}

	@Test
	public void holdsTheCodeBackForTwoMinutesOnAnotherVisit() throws Exception {
		// The resend timer is a static field that outlives screens and tests, so it is zeroed
		// first. The first screen's request sets it, and a second screen opened within the hold
		// shows a countdown and a disabled button.
		TimerManager.timeml4Type78 = 0;
		start(ItemBuyStep3Activity.class, buy(501, "100", "460.00")).findViewById(R.id.secure_activity_checkCodeButton).performClick();
		waitFor(() -> TimerManager.timeml4Type78 > 0);
		TextView again = (TextView) start(ItemBuyStep3Activity.class, buy(501, "100", "460.00")).findViewById(R.id.secure_activity_checkCodeButton);
		waitFor(() -> again.getText().toString().endsWith("秒后可重发"));
		assertFalse(again.isEnabled());
	}

	@Test
	public void asksForWhatIsMissing() throws Exception {
		synchronized (backend) {
			// Copies the first coupon under id 302 so step 1 has two coupons. The test then waits
			// for the view with id 2 before confirming without choosing a count.
			backend.data().getJSONArray("coupons").put(new JSONObject(backend.data().getJSONArray("coupons").getJSONObject(0).toString()).put("id", 302));
		}
		Activity step1 = start(ItemBuyStep1Activity.class, buy(501, "100", "460.00"));
		waitFor(() -> step1.findViewById(2) != null);
		click(step1, "确定");
		assertEquals("请选择使用代金券数量", ShadowToast.getTextOfLatestToast());
		Activity step3 = start(ItemBuyStep3Activity.class, buy(501, "100", "460.00"));
		click(step3, "确定");
		assertEquals("请输入校验码", ShadowToast.getTextOfLatestToast());
		// step4 leaves the pay password dialog open, and confirming it empty is refused. Neither
		// step 1 nor step 3 started anything after their refusals.
		step4(buy(501, "100", "460.00"));
		click(dialog(), "确认");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step1).getNextStartedActivity());
		assertNull(shadowOf(step3).getNextStartedActivity());
	}
}
