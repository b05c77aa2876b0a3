/*
 * Loads the trade-game list, checks its grouping, scrolls it with the letter bar, and opens a
 * game. Rows are read from the adapter's GameListDetialTO items rather than from views, so rows
 * off screen count too. The recommended games appear again under their letters.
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
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the trade games, recommended first and then by initial, with a letter bar. */
@RunWith(RobolectricTestRunner.class)
public class GameActvityTest extends AppTestSupport {

	@Test
	public void groupsTheGamesJumpsToALetterAndOpensAGame() throws Exception {
		Activity games = start(GameActvity.class, null);
		ListView list = (ListView) games.findViewById(R.id.gamesDisplay);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((GameListDetialTO) list.getAdapter().getItem(i)).title);
		}
		// 推荐游戏, then D, L, M, S, T, X; 天龙战记 has the initials T and L
		assertEquals(Arrays.asList("仙剑奇缘", "大唐风云", "大唐风云", "天龙战记", "魔域传说", "三国霸业", "天龙战记", "仙剑奇缘"), rows);

		View letters = games.findViewById(R.id.myletterlistview);
		// The bar is split into 27 equal cells, "#" then A–Z, so X is cell 24. A y of 24.5/27 of
		// the height lands in the middle of that cell.
		float y = letters.getHeight() * 24.5f / 27; // "X" on the bar "#", "A".."Z"
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// After the jump, the last visible row is index 7, the X group's 仙剑奇缘.
		waitFor(() -> list.getLastVisiblePosition() == 7);
		// Position 5 is 三国霸业 under S; its game id 2 and its title go into the intent.
		list.performItemClick(null, 5, 5);
		Intent items = nextStarted(games);
		assertEquals(GameItemActvity.class.getName(), items.getComponent().getClassName());
		assertEquals(2, items.getIntExtra("gameId", 0));
		assertEquals("三国霸业", items.getStringExtra("title"));
	}
}
