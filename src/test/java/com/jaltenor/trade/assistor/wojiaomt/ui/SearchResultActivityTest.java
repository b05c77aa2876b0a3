/*
 * Searches games by name from the home screen. search() types a key into the home search box,
 * fires the IME search action, starts the SearchResultActivity this launches, and waits for its
 * list to fill. One test taps the single match and checks that it opens that game's items with the
 * game's id. The other checks the empty-result row and its button leading to the full game list.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: searching the games by name from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest extends AppTestSupport {

	/** The key typed into the home screen's search box, shown by a tap on its search area, and searched. */
	private ListView search(String key) throws Exception {
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.rlhomeSearch).performClick();
		TextView box = view(home, "搜索游戏");
		box.setText(key);
		// The test relies on the editor's search action, not the text change, to trigger the
		// search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity result = start(SearchResultActivity.class, nextStarted(home));
		assertTrue(texts(root(result)).contains("搜索结果"));
		ListView list = (ListView) result.findViewById(R.id.lvSearchResult);
		// Waiting for a child view also covers the empty case, where the no-data row with
		// btnNoData is itself the list's child.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void findsAGameAndOpensItsItems() throws Exception {
		ListView list = search("三国");
		assertEquals(Arrays.asList("三国霸业"), texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent items = nextStarted((Activity) list.getContext());
		assertEquals(GameItemActvity.class.getName(), items.getComponent().getClassName());
		// 三国霸业 has gameId 2 in the backend data, and tapping its row passes that id on.
		assertEquals(2, items.getIntExtra("gameId", 0));
	}

	@Test
	public void anEmptyResultLeadsToTheGameList() throws Exception {
		ListView list = search("不存在");
		assertEquals(Arrays.asList("很抱歉，没有找到相关游戏", "去看看其他游戏"), texts(list));
		list.findViewById(R.id.btnNoData).performClick();
		assertEquals(GameActvity.class.getName(), nextStarted((Activity) list.getContext()).getComponent().getClassName());
	}
}
