/*
 * Checks the home page's per-game tabs, built from the history that GameUtil saves. The first test
 * saves two games, taps the first game's trade and guide modules, then switches to a game without
 * a trade area and checks its texts and disabled icon. The second adds three modules to the
 * backend and expects seven children. The third seeds KEY_GAME_ADV_KEY with a Base64 serialized
 * AreaListTO list, as an earlier run would leave it. It then checks that a newly built
 * HomePageChildView shows the backend's 新手 module, which the cached entry lacks.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AreaListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameModulesItemTo;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's game tabs and each game's modules. */
@RunWith(RobolectricTestRunner.class)
public class HomePageChildViewTest extends AppTestSupport {

	@Test
	public void modulesOpenTheTradeAreaAndArticlesAndAClientOnlyGameHasNoTradeArea() throws Exception {
		// Both games go into the saved history, and the home tabs are built from it in this order.
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(game(1, "仙剑奇缘"), game(5, "魔域传说"))), app, true);
		Activity home = start(HomeActivity.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_content);
		click(pager, "交易"); // 交易专区
		Intent items = nextStarted(home);
		assertEquals(GameItemActvity.class.getName(), items.getComponent().getClassName());
		assertEquals(1, items.getIntExtra("gameId", 0));
		click(pager, "新手"); // 新手指南, an article
		Intent web = nextStarted(home);
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新手指南", web.getStringExtra("title"));

		click(home.findViewById(R.id.home_view_title_layout), "魔域传说");
		// The second game's page is the pager's second child, and it stays empty until the scroll
		// to it has run.
		View clientOnly = pager.getChildAt(1);
		waitFor(() -> { // the host draws no frames, so the pager's scroll is run here
			pager.computeScroll();
			return texts(clientOnly).size() > 0;
		});
		// Each four-character module name shows as two two-character texts, so 活动资讯, 攻略技巧 and 新手指南
		// give these six.
		assertEquals(Arrays.asList("活动", "资讯", "攻略", "技巧", "新手", "指南"), texts(clientOnly));
		// Without a trade area, the icon on 魔域传说's page is disabled.
		assertTrue(!clientOnly.findViewById(R.id.home_page_view_icon).isEnabled());
	}

	private void serverAddsModules(String... names) throws Exception {
		synchronized (backend) {
			JSONArray modules = backend.data().getJSONArray("modules");
			for (String name : names) {
				// Every added module points at news/3; only the names matter to the assertions.
				modules.put(new JSONObject().put("name", name).put("url", "news/3"));
			}
		}
	}

	@Test
	public void aGameWithSixModulesShowsThemAllBesideTheTradeArea() throws Exception {
		serverAddsModules("礼包领取", "充值优惠", "游戏论坛");
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(game(1, "仙剑奇缘"))), app, true);
		Activity home = start(HomeActivity.class, null);
		ViewGroup modules = (ViewGroup) home.findViewById(R.id.home_page_view_child);
		waitFor(() -> modules.getChildCount() > 0);
		// Three seeded modules plus three added make six, and the trade area is the seventh child.
		// The last added, 游戏论坛, is therefore child 6.
		assertEquals(7, modules.getChildCount());
		assertEquals(Arrays.asList("游戏", "论坛"), texts(modules.getChildAt(6)));
	}

	@Test
	public void aGameCachedByAnEarlierRunShowsAndKeepsTheServersModules() throws Exception {
		AreaListTO earlier = new AreaListTO();
		earlier.id = "1";
		earlier.gameModulesList = new ArrayList<GameModulesItemTo>(Arrays.asList(new GameModulesItemTo()));
		earlier.gameModulesList.get(0).name = "活动资讯";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The cache holds a serialized ArrayList of AreaListTO for game id "1", stored under the
		// key as Base64 text.
		new ObjectOutputStream(bytes).writeObject(new ArrayList<AreaListTO>(Arrays.asList(earlier)));
		PreferenceUtil.getInstance(app).saveString("KEY_GAME_ADV_KEY", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(game(1, "仙剑奇缘"))), app, true);
		Activity home = start(HomeActivity.class, null);
		// Finding 新手 first ensures the backend's modules have loaded before the second view is
		// built.
		view(home, "新手"); // the server's 新手指南
		// A second view for the same game must show the backend's 新手, not only the cached 活动资讯.
		View cached = new HomePageChildView(home, game(1, "仙剑奇缘"));
		home.addContentView(cached, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		assertTrue(texts(cached).contains("新手"));
	}
}
