/*
 * Tests the my goods screen for demo, who is logged in before each test. clickBought starts a
 * fresh screen, waits until the title appears anywhere in the window, then finds the bought-list
 * row that contains it and clicks that row. A bought card asks for the pay password and then shows
 * its card number and password in a dialog. A wrong pay password keeps the prompt open, goods on
 * sale open the item detail, and other bought goods open their order.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J15: the goods the member bought and sells. */
@RunWith(RobolectricTestRunner.class)
public class MyGoodsActivityTest extends AppTestSupport {

	@Before
	public void logInDemo() throws Exception {
		logIn("demo");
	}

	/** My goods on the bought tab, with its row of the text clicked. */
	private static Activity clickBought(String title) throws Exception {
		Activity screen = start(MyGoodsActivity.class, null);
		waitFor(() -> texts(screen.getWindow().getDecorView()).contains(title));
		ListView bought = (ListView) screen.findViewById(R.id.commodity_view_listview);
		int row = 0;
		// The wait above found the title somewhere in the window, not at a known row, so the row
		// is searched for.
		while (!texts(bought.getChildAt(row)).contains(title)) {
			row++;
		}
		bought.performItemClick(bought.getChildAt(row), row, row);
		return screen;
	}

	@Test
	public void revealsABoughtCardAndOpensTheGoodsOnSale() throws Exception {
		Activity screen = clickBought("移动充值卡 50元");
		confirmPayPassword("888888");
		waitFor(() -> texts(dialog()).contains("卡号：1000200030004000 密码：12345678"));
		assertEquals("您购买的商品信息如下", texts(dialog()).get(0));
		View decor = screen.getWindow().getDecorView();
		click(decor, "出售中商品");
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.my_goods_view_pager)).getCurrentItem());
		waitFor(() -> texts(decor).containsAll(List.of("三国霸业 元宝礼包", "出售中")));
		// The sale tab has its own list under the same id, so its page view is read from the
		// mCommoditySaleView field and searched, not the activity.
		ListView sale = (ListView) ((View) ReflectionHelpers.getField(screen, "mCommoditySaleView")).findViewById(R.id.commodity_view_listview);
		sale.performItemClick(sale.getChildAt(0), 0, 0);
		Intent item = nextStarted(screen);
		assertEquals(GameItemDetailActvity.class.getName(), item.getComponent().getClassName());
		assertEquals(503, ((ItemTO) item.getParcelableExtra("ItemTO")).id);
	}

	@Test
	public void refusesAWrongPayPasswordAndOpensOtherGoodsAsOrders() throws Exception {
		Activity screen = clickBought("移动充值卡 50元");
		confirmPayPassword("123456");
		toast("支付密码错误");
		assertTrue(texts(dialog()).contains("请输入支付密码"));
		// A bought account opens the order screen with its order id, not the pay password dialog.
		assertEquals("7001", shadowOf(clickBought("仙剑奇缘 95级账号")).getNextStartedActivity().getStringExtra("KEY_ITEM_TO_ORDER_ID"));
	}
}
