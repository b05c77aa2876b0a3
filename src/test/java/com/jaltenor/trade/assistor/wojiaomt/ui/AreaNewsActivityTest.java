/*
 * Drives the news flow end to end: the home screen's "活动" entry starts AreaNewsActivity with the
 * game id, the list fills, and tapping the first row starts WebviewActivity with that article.
 * Each screen is started from the intent captured on the screen before it, so the extras carried
 * along are checked as they travel. The web view is read through its shadow, which records the
 * HTML last given to loadDataWithBaseURL. The other tests check that a link no app resolves is
 * absorbed by the page's WebViewClient, and that a game with no news shows the empty view.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17, J18: a home game's news module, its list and an article in the web view. */
@RunWith(RobolectricTestRunner.class)
public class AreaNewsActivityTest extends AppTestSupport {

	@Test
	public void readsAnArticleOfTheGamesNews() throws Exception {
		Activity home = start(HomeActivity.class, null); // the first default game has id 1
		click(home, "活动"); // 活动资讯
		Intent intent = nextStarted(home);
		assertEquals("1", intent.getStringExtra("id"));
		Activity news = start(AreaNewsActivity.class, intent);
		ListView list = (ListView) news.findViewById(R.id.area_news_listview);
		waitFor(() -> list.getChildCount() > 0);
		assertTrue(texts(news.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("活动资讯", "仙剑奇缘新版本上线", "2024-01-10")));
		list.performItemClick(list.getChildAt(0), 0, 0);

		Activity web = start(WebviewActivity.class, nextStarted(news));
		assertTrue(texts(web.getWindow().getDecorView()).contains("仙剑奇缘新版本上线"));
		assertEquals("<p>新版本开放新地图与新副本。</p>", shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aLinkThatNoAppOpensLeavesTheArticleOpen() throws Exception {
		shadowOf(app).checkActivities(true); // a start that no installed app resolves throws, as on a device
		Activity web = start(WebviewActivity.class, new Intent(app, WebviewActivity.class).putExtra("title", "活动资讯")
				.putExtra("content", "<a href=\"weixin://dl/chat\">联系客服</a>"));
		WebView view = (WebView) web.findViewById(R.id.wv_webview);
		// A true result means the client handled the URL itself; with checkActivities on, an
		// unresolved start would throw out of this call, so reaching the next line shows the
		// failure was caught.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
		assertFalse(web.isFinishing());
	}

	@Test
	public void showsTheEmptyViewWithoutNews() throws Exception {
		// Game "3" with type "攻略技巧" yields no rows, so the test passes only once the empty view
		// becomes visible.
		Intent intent = new Intent(app, AreaNewsActivity.class).putExtra("id", "3").putExtra("type", "攻略技巧");
		Activity news = start(AreaNewsActivity.class, intent);
		waitFor(() -> news.findViewById(R.id.listview_empty).isShown());
	}
}
