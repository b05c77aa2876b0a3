/*
 * Covers a game's item list in GameItemActvity: server and type spinners narrow the items shown, a
 * row opens its detail, and the sell button goes through a login first. items starts game 1, 仙剑奇缘,
 * and waits until its 100万金币 item is on screen. shown reads only the texts under activity_layout.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: a game's items, filtered by server and type; selling starts with a login. */
@RunWith(RobolectricTestRunner.class)
public class GameItemActvityTest extends AppTestSupport {

	private Activity items() throws Exception {
		Intent intent = new Intent(app, GameItemActvity.class).putExtra("gameId", 1).putExtra("title", "仙剑奇缘");
		Activity items = start(GameItemActvity.class, intent);
		waitFor(() -> withText(items.getWindow().getDecorView(), "仙剑奇缘 100万金币") != null);
		return items;
	}

	private static List<String> shown(Activity activity) {
		return texts(activity.findViewById(R.id.activity_layout));
	}

	@Test
	public void filtersTheItemsAndOpensOne() throws Exception {
		Activity items = items();
		assertTrue(shown(items).contains("仙剑奇缘 95级账号"));
		Spinner servers = (Spinner) withText(items.getWindow().getDecorView(), "全部区服").getParent();
		// Once loaded, each spinner holds three entries: the 全部 entry and two choices.
		waitFor(() -> servers.getCount() == 3);
		servers.setSelection(2); // 网通一区
		// Server 2 has no items, so the list shows its empty text.
		waitFor(() -> shown(items).contains("暂无出售的商品"));
		Spinner types = (Spinner) withText(items.getWindow().getDecorView(), "全部类型").getParent();
		waitFor(() -> types.getCount() == 3);
		servers.setSelection(1); // 电信一区
		types.setSelection(2); // 账号
		// Server 1 with type 2 keeps the account item and drops the gold item.
		waitFor(() -> !shown(items).contains("仙剑奇缘 100万金币") && shown(items).contains("仙剑奇缘 95级账号"));

		// The title sits one level inside the row view, so the ListView is the title's
		// grandparent.
		ListView list = (ListView) withText(items.getWindow().getDecorView(), "仙剑奇缘 95级账号").getParent().getParent();
		list.performItemClick(null, 0, 0);
		Intent detail = nextStarted(items);
		assertEquals(GameItemDetailActvity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives item id 502 as a string under "gameId", although the list
		// itself was started with the game id as an int under the same key.
		assertEquals("502", detail.getStringExtra("gameId"));
	}

	@Test
	public void sellingGoesOnToTheCategoriesAfterTheLogin() throws Exception {
		shadowOf(app).checkActivities(true); // as on a device, an intent without a target throws
		Activity items = items();
		items.findViewById(R.id.llNbarRightArea).performClick(); // 我要卖
		Activity login = start(LoginActivity2.class, nextStarted(items));
		((EditText) login.findViewById(R.id.etInput)).setText("demo");
		((EditText) login.findViewById(R.id.etLoginPwInput)).setText("123456");
		login.findViewById(R.id.login_confirm).performClick();
		Intent sale = nextStarted(login);
		// After the login, the flow goes straight on to TradingOptionsActivity2 for game "1". The
		// game's item categories are passed as JSON, and the login screen finishes.
		assertEquals(TradingOptionsActivity2.class.getName(), sale.getComponent().getClassName());
		assertEquals("1", sale.getStringExtra("gameId"));
		assertTrue(sale.getStringExtra("gameJsonArray").contains("游戏币"));
		assertTrue(login.isFinishing());
	}
}
