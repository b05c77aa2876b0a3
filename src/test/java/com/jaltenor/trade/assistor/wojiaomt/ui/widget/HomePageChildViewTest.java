package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's game tabs and each game's modules. */
@RunWith(RobolectricTestRunner.class)
public class HomePageChildViewTest extends AppTestSupport {

	@Test
	public void modulesOpenTheTradeAreaAndArticlesAndAClientOnlyGameHasNoTradeArea() throws Exception {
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
		View clientOnly = pager.getChildAt(1);
		waitFor(() -> { // the host draws no frames, so the pager's scroll is run here
			pager.computeScroll();
			return texts(clientOnly).size() > 0;
		});
		assertEquals(Arrays.asList("活动", "资讯", "攻略", "技巧", "新手", "指南"), texts(clientOnly));
		assertTrue(!clientOnly.findViewById(R.id.home_page_view_icon).isEnabled());
	}
}
