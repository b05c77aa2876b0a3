/*
 * Tests the inbox list: tapping a row, deleting checked messages from the nav bar, a delete that
 * fails, and pull-to-refresh. open logs in as demo and waits until three messages are loaded and
 * more than three child views are laid out, because later steps click those children. ids skips
 * adapter items that are not messages, so it gives only the message ids in display order.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** #19: the inbox, opening a message, multi-delete and pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends AppTestSupport {

	private static void touch(ListView list, int action, float y) {
		// Every event uses the current uptime and x 10, so a gesture is described only by its
		// action and y.
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** The ids the list shows, in order. */
	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageItemTO) {
				ids.add(((MessageItemTO) item).id);
			}
		}
		return ids;
	}

	private ListView open() throws Exception {
		logIn("demo");
		Activity screen = start(MessageListActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.message_item_listview);
		waitFor(() -> ids(list).size() == 3 && list.getChildCount() > 3);
		return list;
	}

	@Test
	public void opensTheTappedMessage() throws Exception {
		ListView list = open();
		assertEquals(Arrays.asList(3L, 2L, 1L), ids(list));
		touch(list, MotionEvent.ACTION_DOWN, 5);
		// The detail intent must carry the tapped id and all three messages, so the detail screen
		// can page through them.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = nextStarted((Activity) list.getContext());
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", -1));
		assertEquals(3, detail.getParcelableArrayExtra("messages").length);
	}

	@Test
	public void deletesTheCheckedMessages() throws Exception {
		ListView list = open();
		View bar = ((Activity) list.getContext()).findViewById(R.id.messageListNav);
		// Views with ids 1 and 3 are those messages' checkboxes. Ticking 1 and then select all
		// gives 3; unticking 3 leaves 2, so messages 1 and 2 are deleted and 3 stays.
		list.findViewById(1).performClick();
		bar.findViewById(R.id.messageSelectAllCheckBox).performClick();
		assertEquals(Arrays.asList("当前选中3项"), texts(bar));
		list.findViewById(3).performClick();
		assertEquals(Arrays.asList("当前选中2项"), texts(bar));
		// The nav bar's right icon sends the delete for the checked messages.
		bar.findViewById(R.id.ivNbarRightAreaIcon).performClick();
		waitFor(() -> ids(list).size() == 1);
		assertEquals(Arrays.asList(3L), ids(list));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		synchronized (backend) {
			assertEquals(1, backend.data().getJSONArray("messages").length());
		}
	}

	@Test
	public void saysSoWhenNothingCouldBeDeleted() throws Exception {
		ListView list = open();
		list.findViewById(2).performClick();
		synchronized (backend) {
			// Removing message 2 on the backend after it was ticked leaves the server nothing to
			// delete, which the screen must report as a failure.
			backend.data().getJSONArray("messages").remove(1); // message 2, deleted meanwhile
		}
		((Activity) list.getContext()).findViewById(R.id.messageListNav).findViewById(R.id.ivNbarRightAreaIcon).performClick();
		toast("删除失败");
	}

	@Test
	public void pullingPrependsTheNewerMessages() throws Exception {
		ListView list = open();
		synchronized (backend) {
			JSONArray messages = backend.data().getJSONArray("messages");
			// Message 9 belongs to user 1001 and message 8 to user 1002. Only 9 may appear, and at
			// the top, so the refresh keeps only the member's messages and puts newer ones first.
			messages.put(new JSONObject().put("id", 9).put("userId", 1001).put("content", "新消息").put("isRead", 0));
			messages.put(new JSONObject().put("id", 8).put("userId", 1002).put("content", "别人的").put("isRead", 0));
		}
		touch(list, MotionEvent.ACTION_DOWN, 5);
		// Dragging from y 5 to y 600 before lifting makes the downward pull that starts the
		// refresh.
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		waitFor(() -> ids(list).size() == 4);
		assertEquals(Arrays.asList(9L, 3L, 2L, 1L), ids(list));
	}
}
