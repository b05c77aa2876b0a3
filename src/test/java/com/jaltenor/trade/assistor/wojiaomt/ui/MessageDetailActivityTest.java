/*
 * Opens the message detail pager with ids 3, 2 and 1 passed in the intent; only message 1 is
 * already read. It checks that a shown or swiped-to message is marked read on the backend and that
 * the bottom bar's unread badge follows. isRead reads the backend array under its lock. The
 * failure test deletes message 2 on the backend first and expects an error toast.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** #20: reading a message marks it read on the server and the unread count follows. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest extends AppTestSupport {

	private static MessageItemTO message(long id, int isRead) {
		MessageItemTO m = new MessageItemTO();
		m.id = id;
		m.content = "消息" + id;
		// The date string is built by appending the id to a fixed prefix, so only ids 1 to 9 give
		// a date of the same shape.
		m.createdDate = "2024-01-0" + id;
		m.isRead = (short) isRead;
		return m;
	}

	private BaseActivity read(long id) throws Exception {
		logIn("demo");
		Intent intent = new Intent(app, MessageDetailActivity.class).putExtra("id", (int) id)
				.putExtra("messages", new MessageItemTO[] { message(3, 0), message(2, 0), message(1, 1) });
		return start(MessageDetailActivity.class, intent);
	}

	private boolean isRead(int id) throws Exception {
		synchronized (backend) {
			JSONArray messages = backend.data().getJSONArray("messages");
			// Position id - 1 matches only while the seeded array holds ids 1, 2, 3 in order with
			// nothing removed.
			return messages.getJSONObject(id - 1).getInt("isRead") == 1;
		}
	}

	@Test
	public void marksTheShownAndTheSwipedToMessagesRead() throws Exception {
		BaseActivity detail = read(2);
		View badge = detail.getBottomNavigationBar().mMessageBadge;
		waitFor(() -> isRead(2) && badge.isShown());
		// Id 2 is second in the 3, 2, 1 array, so the pager opens at item 1. Message 3 is still
		// unread, so the badge shows 1.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.linearLayoutContent)).getCurrentItem());
		assertEquals("1", ((android.widget.TextView) badge).getText().toString());
		assertEquals(false, isRead(3));

		((ViewPager) detail.findViewById(R.id.linearLayoutContent)).setCurrentItem(0);
		waitFor(() -> isRead(3) && JaltenorApp.get().getNewMsgSettings().getNewMsgCnt() == 0);
		waitFor(() -> !badge.isShown());
	}

	@Test
	public void saysSoWhenTheServerCannotMarkIt() throws Exception {
		synchronized (backend) {
			backend.data().getJSONArray("messages").remove(1); // message 2, deleted meanwhile
		}
		read(2);
		toast("读取消息失败");
	}
}
