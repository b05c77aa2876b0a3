/*
 * Logs in as demo, opens the account hub from the home screen's bottom bar and checks the balances
 * taken from the backend's data. It follows each row to the screen that row starts. It also opens
 * the coupon list and checks the exact card texts.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account hub, the bottom bar's 我的: the balances, the rows that open the account's screens, and my coupons. */
@RunWith(RobolectricTestRunner.class)
public class AccountOverviewActivityTest extends AppTestSupport {

	@Test
	public void showsTheBalancesAndOpensTheAccountsScreens() throws Exception {
		logIn("demo");
		Activity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		click(home, "我的");
		Activity hub = start(AccountOverviewActivity.class, nextStarted(home));
		// Waits until the loaded balance shows, so the clicks below act on loaded data.
		view(hub, "￥460.00");
		click(hub, "冻结资金");
		Intent next = nextStarted(hub);
		assertEquals(BalanceHistoryActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("460.00", next.getStringExtra("availBalance"));
		assertEquals("90.00", next.getStringExtra("unavailBalance"));
		// The read defaults to true, so the assertion fails both when the extra is true and when
		// it is missing.
		assertTrue(!next.getBooleanExtra("tab", true));
		String[][] rows = { { "我的积分", "ScoreHistoryActivity" }, { "个人资料", "ProfileActivity" },
				{ "资料修改", "MemberInfoActivity" }, { "设置手机", "MemberBindPhoneActivity" }, { "我的商品", "MyGoodsActivity" }, { "设置", "SettingActivity" } };
		for (String[] row : rows) {
			click(hub, row[0]);
			// getShortClassName gives the name relative to the package, such as
			// ".ui.ProfileActivity", and substring(1) drops the dot. The row label is the failure
			// message. Each nextStarted removes the intent it returns, so every row is checked
			// against its own start.
			assertEquals(row[0], "ui." + row[1], nextStarted(hub).getComponent().getShortClassName().substring(1));
		}
	}

	@Test
	public void listsTheCouponsLeft() throws Exception {
		logIn("demo");
		Activity hub = start(AccountOverviewActivity.class, new Intent(app, AccountOverviewActivity.class));
		click(hub, "我的代金券");
		Activity coupons = start(MemberCouponActvity.class, nextStarted(hub));
		view(coupons, "5元代金券");
		// The expected strings must match exactly, including the run of spaces and the line break.
		assertTrue(texts(root(coupons)).containsAll(Arrays.asList("面值：￥5    剩余：3张", "有效期至：2030-12-31\n购买商品时可用")));
	}
}
