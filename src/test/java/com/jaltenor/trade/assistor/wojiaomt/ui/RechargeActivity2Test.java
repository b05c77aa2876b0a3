/*
 * Tests topping up through the home screen's recharge button, which must open the recharge screen.
 * recharge waits until the bank account number is shown. The Alipay test proves the screen moves
 * on to the account overview only once the payment reports paid. The remittance test picks the
 * second of three banks, enters 500 and expects a pending remittance line and a toast.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alipay.AlipayStandIn;
import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Topping up the account by Alipay or by a bank remittance. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivity2Test extends AppTestSupport {

	private Activity recharge() throws Exception {
		logIn("demo");
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.home_view_bottom_account_recharge).performClick();
		Intent intent = nextStarted(home);
		assertEquals(RechargeActivity2.class.getName(), intent.getComponent().getClassName());
		Activity recharge = start(RechargeActivity2.class, intent);
		waitFor(() -> texts(root(recharge)).toString().contains("6222020200001234567"));
		return recharge;
	}

	@Test
	public void paysByAlipayAndGoesOnOnlyOncePaid() throws Exception {
		Activity recharge = recharge();
		shown(root(recharge), EditText.class).get(0).setText("100");
		click(recharge, "立即充值");
		toast("支付未完成");
		// The unfinished payment must start nothing; only after AlipayStandIn.setPaid(true) does
		// the same click go on.
		assertNull(shadowOf(recharge).getNextStartedActivity());
		AlipayStandIn.setPaid(true);
		click(recharge, "立即充值");
		assertEquals(AccountOverviewActivity.class.getName(), nextStarted(recharge).getComponent().getClassName());
		JSONArray payments = backend.data().getJSONArray("payments");
		// A second payment entry appears, and its amount is stored with two decimals: 100 becomes
		// 100.00.
		assertEquals(2, payments.length());
		assertEquals("100.00", payments.getJSONObject(1).getString("money"));
	}

	@Test
	public void reportsABankRemittance() throws Exception {
		Activity recharge = recharge();
		waitFor(() -> shown(root(recharge), Spinner.class).get(0).getCount() == 3);
		shown(root(recharge), Spinner.class).get(0).setSelection(1);
		List<EditText> amounts = shown(root(recharge), EditText.class);
		// The second visible EditText holds the remittance amount; the first is the Alipay amount.
		amounts.get(1).setText("500");
		click(recharge, "提交汇款信息");
		waitFor(() -> texts(root(recharge)).toString().contains("您的汇款：中国建设银行 500.00元，等待确认"));
		assertEquals("汇款信息已提交，请等待确认", ShadowToast.getTextOfLatestToast());
	}
}
