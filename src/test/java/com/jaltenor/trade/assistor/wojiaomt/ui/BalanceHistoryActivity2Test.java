/*
 * Follows the account screen's ￥90.00 figure into BalanceHistoryActivity2 and checks the page it
 * opens on and the rows it lists. The rows are read from the pager's whole text, and
 * Collections.frequency makes the test fail if a row is listed twice. Clicking the available tab's
 * title moves the pager to page 0 and turns that title white.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: the fund details, available and frozen, reached from the account. */
@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryActivity2Test extends AppTestSupport {

	@Test
	public void showsEachBalanceWithItsHistory() throws Exception {
		logIn("demo");
		Activity account = start(AccountOverviewActivity.class, null);
		waitFor(() -> texts(root(account)).contains("￥90.00"));
		click(account, "￥90.00");
		Intent intent = nextStarted(account);
		assertEquals(BalanceHistoryActivity2.class.getName(), intent.getComponent().getClassName());
		Activity history = start(BalanceHistoryActivity2.class, intent);
		ViewPager pager = (ViewPager) history.findViewById(R.id.vpBalanceDraw);
		// The ￥90.00 figure opens page 1. The available tab still shows the full ￥460.00 above it.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("￥460.00", ((TextView) history.findViewById(R.id.TabAvailableMonery)).getText().toString());
		// Both rows must be present before counting, since the pages fill after the activity
		// starts.
		waitFor(() -> texts(pager).contains("充值 +1350.00元") && texts(pager).contains("议价冻结 -90.00元"));
		List<String> rows = texts(pager);
		assertEquals(1, Collections.frequency(rows, "议价冻结 -90.00元"));
		assertEquals(1, Collections.frequency(rows, "充值 +1350.00元"));
		assertTrue(rows.contains("购买仙剑奇缘 95级账号 -800.00元"));
		history.findViewById(R.id.TabAvailableTitleBar).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) history.findViewById(R.id.TabAvailableTitleBar)).getCurrentTextColor());
	}
}
