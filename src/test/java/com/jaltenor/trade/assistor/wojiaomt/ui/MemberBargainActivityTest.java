/*
 * Checks the demo member's bargain list. bargains opens the list and waits for it to fill from the
 * backend. The first test reminds the seller with a paid SMS, then cancels the bargain and checks
 * the stored message, the balance and the empty bargain list. The others show the list reloading
 * on resume, and a cancel refused for a bargain younger than half an hour.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13: the member's bargains: remind the seller, cancel. */
@RunWith(RobolectricTestRunner.class)
public class MemberBargainActivityTest extends AppTestSupport {

	@Before
	public void logInDemo() throws Exception {
		logIn("demo");
	}

	private Activity bargains() throws Exception {
		Activity screen = start(MemberBargainActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.member_item_listview);
		waitFor(() -> list.getChildCount() > 0);
		return screen;
	}

	@Test
	public void remindsTheSellerThenCancels() throws Exception {
		Activity screen = bargains();
		View list = screen.findViewById(R.id.member_item_listview);
		click(list, "提醒");
		// The reminder dialog lists, in view order, its prompt with the 0.1 fee, the item title,
		// then its two buttons.
		assertEquals("[是否花费0.1元给卖家发送提醒短信？, 议价商品:仙剑奇缘 100万金币, 确认, 取消]", texts(dialog()).toString());
		click(dialog(), "确认");
		toast("提醒卖家成功");
		click(list, "取消");
		assertEquals("确定取消该次议价吗？", texts(dialog()).get(0));
		click(dialog(), "确认");
		toast("取消议价成功");
		waitFor(() -> ((ListView) list).getChildCount() == 0);
		synchronized (backend) {
			JSONArray messages = backend.data().getJSONArray("messages");
			assertEquals("买家提醒您处理议价：仙剑奇缘 100万金币", messages.getJSONObject(messages.length() - 1).getString("content"));
			// The balance is a double after the 0.1 fee is taken, so it is compared with a 0.001
			// tolerance.
			assertEquals(549.9, backend.data().getJSONArray("users").getJSONObject(0).getDouble("balance"), 0.001);
			assertEquals(0, backend.data().getJSONArray("bargains").length());
		}
	}

	@Test
	public void reloadsTheListWhenTheScreenComesBack() throws Exception {
		ActivityController<MemberBargainActivity> screen = Robolectric.buildActivity(MemberBargainActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.member_item_listview);
		waitFor(() -> list.getChildCount() > 0);
		synchronized (backend) {
			// The bargain is removed on the server while the screen is open, and pausing then
			// resuming must empty the list. The list therefore has to reload on resume, not only
			// on create.
			backend.data().getJSONArray("bargains").remove(0);
		}
		screen.pause().resume();
		waitFor(() -> list.getChildCount() == 0);
	}

	@Test
	public void holdsACancelBackForHalfAnHour() throws Exception {
		synchronized (backend) {
			backend.data().getJSONArray("bargains").getJSONObject(0).put("createdDate",
					LocalDateTime.now().minusMinutes(29).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		}
		Activity screen = bargains();
		click(screen.findViewById(R.id.member_item_listview), "取消");
		assertEquals("议价半小时后才可以取消", ShadowToast.getTextOfLatestToast());
		synchronized (backend) {
			assertEquals(1, backend.data().getJSONArray("bargains").length());
		}
	}
}
