/*
 * Unticks every saved home game in CustomGameActivity, checks that saving with none chosen is
 * refused, then ticks two games and saves. The home screen is built through a controller so it can
 * be paused and resumed afterwards, and it must rebuild its title row from the new choice. The
 * rows are reached through the parent of the "魔域传说" text. Each click passes the position as both
 * position and id.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing the home page's games: the home page rebuilds with them. */
@RunWith(RobolectricTestRunner.class)
public class CustomGameActivityTest extends AppTestSupport {

	@Test
	public void theHomePageRebuildsWithTheChosenGames() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.home_view_title_add_layout).performClick(); // +
		Activity custom = start(CustomGameActivity.class, nextStarted(home.get()));
		waitFor(() -> withText(custom.getWindow().getDecorView(), "魔域传说") != null);
		ListView games = (ListView) withText(custom.getWindow().getDecorView(), "魔域传说").getParent();
		for (int i = 0; i < games.getCount(); i++) { // the saved defaults, ids 1 to 4, are ticked
			if (games.isItemChecked(i)) {
				games.performItemClick(games.getChildAt(i), i, i);
			}
		}
		custom.findViewById(R.id.llNbarRightArea).performClick(); // 保存
		assertEquals("请至少选择一个游戏", ShadowToast.getTextOfLatestToast());
		// Ticks row 4 and then row 1. The expected title row puts 三国霸业 before 魔域传说, so its order
		// does not follow the order of the ticks.
		games.performItemClick(games.getChildAt(4), 4, 4);
		games.performItemClick(games.getChildAt(1), 1, 1);
		custom.findViewById(R.id.llNbarRightArea).performClick();
		assertTrue(custom.isFinishing());

		// Pausing and resuming the same HomeActivity instance is enough for it to reread the
		// chosen games.
		home.pause().resume();
		assertEquals(Arrays.asList("三国霸业", "魔域传说"), texts(home.get().findViewById(R.id.home_view_title_layout)));
	}
}
