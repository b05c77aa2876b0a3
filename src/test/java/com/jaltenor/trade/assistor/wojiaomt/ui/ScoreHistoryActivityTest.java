/*
 * Checks that the points figure on the account overview opens the points history, and that the
 * history reloads each time the screen resumes. The test keeps the ActivityController so it can
 * pause and resume the same ScoreHistoryActivity. Between the two, it adds a row to the backend's
 * scoreHistory array, proving that the list is fetched again rather than kept from the first load.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J30: the points history, reached from the account and loaded again on each return. */
@RunWith(RobolectricTestRunner.class)
public class ScoreHistoryActivityTest extends AppTestSupport {

	@Test
	public void showsThePointsHistoryAndItsNewEntriesOnReturn() throws Exception {
		logIn("demo");
		Activity account = start(AccountOverviewActivity.class, null);
		waitFor(() -> texts(root(account)).contains("120"));
		click(account, "120");
		Intent intent = nextStarted(account);
		assertEquals(ScoreHistoryActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ScoreHistoryActivity> controller = Robolectric.buildActivity(ScoreHistoryActivity.class, intent).setup();
		waitFor(() -> texts(controller.get().findViewById(R.id.lv_SH)).contains("交易奖励 +120积分"));
		synchronized (backend) {
			backend.data().getJSONArray("scoreHistory").put(new JSONObject().put("id", 2).put("userId", 1001)
					.put("content", "签到 +5积分").put("createdDate", "2024-02-01 09:00:00"));
		}
		// Pausing and resuming runs onResume again without recreating the activity, so the new 签到
		// entry can only come from a fresh load.
		controller.pause().resume();
		waitFor(() -> texts(controller.get().findViewById(R.id.lv_SH)).contains("签到 +5积分"));
	}
}
