/*
 * Tests the order screen and the customer service chats reached from it or from the home tab, for
 * demo unless a test logs in as newbie. order starts the screen for an order id and waits until
 * its state area has text. The chat's session key is the order id and the agent id joined by a
 * dash, or 1 for the platform service. With one agent the choice is skipped; with none, a toast
 * explains why. Sent text is checked in the backend session's tweets and on the chat screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ChatImView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderImView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J14: an order and its customer service; the 客服 tab's chat. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTestSupport {

	@Before
	public void logInDemo() throws Exception {
		logIn("demo");
	}

	private static Activity order(String id) throws Exception {
		Activity screen = start(OrderActivity.class, new Intent().putExtra("KEY_ITEM_TO_ORDER_ID", id));
		waitFor(() -> texts(screen.findViewById(R.id.order_info_state_layout)).size() > 0);
		return screen;
	}

	@Test
	public void showsTheOrderAndChatsWithTheChosenAgent() throws Exception {
		Activity screen = order("7002");
		View decor = screen.getWindow().getDecorView();
		List<String> shown = texts(decor);
		assertTrue(shown.toString(), shown.containsAll(List.of("交易成功", "订单号：T7002", "商品：移动充值卡 50元", "联系客服")));
		click(decor, "联系客服");
		waitFor(() -> texts(decor).contains("客服小刚"));
		// The agent list comes from the mOrderIMView field; child 1 is the second agent, whose id
		// 12 ends the key 7002-12.
		ListView agents = ((OrderImView) ReflectionHelpers.getField(screen, "mOrderIMView")).getListView();
		agents.performItemClick(agents.getChildAt(1), 1, 1);
		Intent chat = nextStarted(screen);
		assertEquals("7002-12", chat.getStringExtra("sessionKey"));
		Activity im = start(IMActivity.class, chat);
		waitFor(() -> title(im).equals("客服小刚"));
		shown(root(im), EditText.class).get(0).setText("卡密无法使用");
		click(im, "发送");
		waitFor(() -> {
			synchronized (backend) {
				// Polled under the backend lock; the text must reach the first session's tweets.
				return backend.data().getJSONArray("sessions").getJSONObject(0).getJSONArray("tweets").toString().contains("\"content\":\"卡密无法使用\"");
			}
		});
		// Then the sent text must also appear on the chat screen.
		waitFor(() -> texts(im.getWindow().getDecorView()).contains("卡密无法使用"));
	}

	@Test
	public void opensTheChatWithoutAChoiceOrTellsWhyNot() throws Exception {
		synchronized (backend) {
			// With the second agent removed, only agent 11 remains, so the click opens key 7002-11
			// with no choice.
			backend.data().getJSONArray("csAgents").remove(1);
		}
		Activity screen = order("7002");
		click(screen, "联系客服");
		assertEquals("7002-11", nextStarted(screen).getStringExtra("sessionKey"));
		synchronized (backend) {
			// With no agents left, the click starts nothing and shows a toast.
			backend.data().getJSONArray("csAgents").remove(0);
		}
		click(screen, "联系客服");
		toast("当前没有在线客服");
		// 7099 matches no order, so loading the details fails with a toast.
		start(OrderActivity.class, new Intent().putExtra("KEY_ITEM_TO_ORDER_ID", "7099"));
		toast("获取订单详情失败");
		synchronized (backend) {
			// Status 8 is set on the first order, which is then opened as 7001; its service goes
			// to session key 1.
			backend.data().getJSONArray("orders").getJSONObject(0).put("status", "8");
		}
		Activity arbitrated = order("7001");
		click(arbitrated, "联系客服");
		assertEquals("1", nextStarted(arbitrated).getStringExtra("sessionKey"));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvNbarMiddle)).getText().toString();
	}

	@Test
	public void aNewUserChatsWithThePlatformsServiceFromTheTab() throws Exception {
		logIn("newbie");
		Activity home = start(HomeActivity.class, null);
		click(home, "客服");
		Activity im = start(IMActivity.class, nextStarted(home));
		ListView menu = ((ChatImView) ReflectionHelpers.getField(im, "mChatImView")).getListView();
		// A new member sees exactly one entry, the platform service.
		waitFor(() -> menu.getChildCount() == 1 && texts(menu.getChildAt(0)).contains("平台客服"));
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		waitFor(() -> title(im).equals("平台客服"));
		shown(root(im), EditText.class).get(0).setText("你好");
		click(im, "发送");
		waitFor(() -> {
			synchronized (backend) {
				JSONObject platform = backend.data().getJSONArray("sessions").getJSONObject(0);
				// The message must land in the platform session, whose key is 1.
				return platform.getString("sessionKey").equals("1") && platform.getJSONArray("tweets").toString().contains("\"content\":\"你好\"");
			}
		});
	}

	@Test
	public void theSoleServiceOpensWithoutAChoice() throws Exception {
		logIn("newbie");
		Activity im = start(IMActivity.class, null);
		// Started with no intent, the chat screen opens the only service without a choice.
		waitFor(() -> title(im).equals("平台客服"));
	}

	@Test
	public void aSessionNotYetListedStaysOpen() throws Exception {
		// The recipients are loaded before the session is added, so it is missing from that list;
		// the chat must still open it by key and show its tab name.
		CheckNewTimer.updateImNewCnt();
		waitFor(() -> NewMsgSettings.getInstance(app).getRecipients() != null);
		synchronized (backend) {
			backend.data().getJSONArray("sessions").put(new JSONObject().put("userId", 1001).put("sessionKey", "7002-11")
					.put("tabname", "客服小美").put("unreadCnt", 0).put("tweets", new JSONArray()));
		}
		Activity im = start(IMActivity.class, new Intent().putExtra("KEY_SESSIONKEY", "7002-11"));
		waitFor(() -> title(im).equals("客服小美"));
	}
}
