/*
 * Drives an item's detail page and its favourite toggle, checking against the demo user's
 * favourites in the backend, which start as [501]. detail starts GameItemDetailActvity for an item
 * id and waits for content; tapFavourite presses the title-bar button and waits for the given
 * toast. Adding 502 and then removing it from MemberFavorActivity returns the list to [501].
 * Without a login the button asks the user to log in, and two taps on 501 remove it and then
 * restore it. The last test checks that the detail's countdown timer is cancelled once the
 * activity is left.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.GameDetailMiddleView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10: an item's page and its favourite, which the favourites list shows and removes. */
@RunWith(RobolectricTestRunner.class)
public class GameItemDetailActvityTest extends AppTestSupport {

	private Activity detail(String itemId) throws Exception {
		Intent intent = new Intent(app, GameItemDetailActvity.class).putExtra("gameId", itemId).putExtra("gameName", "商品");
		Activity detail = start(GameItemDetailActvity.class, intent);
		waitFor(() -> texts(detail.findViewById(R.id.linearLayoutContent)).size() > 0);
		return detail;
	}

	private void tapFavourite(Activity detail, String toast) throws Exception {
		detail.findViewById(R.id.llNbarRightArea).performClick();
		toast(toast);
	}

	private JSONArray favours() throws Exception {
		return backend.data().getJSONArray("users").getJSONObject(0).getJSONArray("favors");
	}

	@Test
	public void addsAFavouriteThatTheFavouritesListRemoves() throws Exception {
		logIn("demo");
		Activity detail = detail("502");
		assertTrue(texts(detail.findViewById(R.id.linearLayoutContent)).containsAll(Arrays.asList("仙剑奇缘 95级账号", "价格：￥800")));
		tapFavourite(detail, "收藏成功");
		assertEquals("[501,502]", favours().toString());

		Activity favourites = start(MemberFavorActivity.class, null);
		ViewGroup row = (ViewGroup) view(favourites, "仙剑奇缘 95级账号").getParent().getParent();
		assertEquals(Arrays.asList("仙剑奇缘 95级账号", "出售中", "取消收藏"), texts(row));
		row.getChildAt(1).performClick(); // 取消收藏
		// Removal asks for confirmation first.
		click(dialog(), "确认");
		toast("取消收藏成功");
		assertEquals("[501]", favours().toString());
		waitFor(() -> withText(favourites.getWindow().getDecorView(), "仙剑奇缘 95级账号") == null);
	}

	@Test
	public void theFavouriteNeedsALoginAndASecondTapRemovesIt() throws Exception {
		Activity detail = detail("501");
		detail.findViewById(R.id.llNbarRightArea).performClick();
		assertEquals(LoginActivity2.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		logIn("demo");
		// A new detail screen is started after the login, so the favourite state is loaded for the
		// logged-in user.
		detail = detail("501");
		// 501 is already a favourite, so the first tap removes it and the second adds it back.
		tapFavourite(detail, "取消收藏成功");
		tapFavourite(detail, "收藏成功");
		assertEquals("[501]", favours().toString());
	}

	@Test
	public void leavingTheItemStopsItsCountdown() throws Exception {
		Intent intent = new Intent(app, GameItemDetailActvity.class).putExtra("gameId", "501").putExtra("gameName", "商品");
		ActivityController<GameItemDetailActvity> screen = Robolectric.buildActivity(GameItemDetailActvity.class, intent).setup();
		waitFor(() -> shown(root(screen.get()), GameDetailMiddleView.class).size() > 0);
		// mTimer is read by reflection from the first GameDetailMiddleView shown.
		Timer countdown = ReflectionHelpers.getField(shown(root(screen.get()), GameDetailMiddleView.class).get(0), "mTimer");
		screen.get().onBackPressed();
		// Runs the rest of the lifecycle after the back press, so the activity is destroyed before
		// the timer is probed.
		screen.pause().stop().destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer has been cancelled, so
			// catching it proves the countdown stopped; a live timer would accept the empty task
			// and reach fail.
			countdown.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the countdown still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
