/*
 * Checks HomeActivity's ad gallery, game tabs, ad targets, bottom shortcuts and double-back exit
 * against the backend and the saved games. Saved games are written with GameUtil.writeHistory
 * before the screen starts, so the screen reads them as it is created. clickAd finds ads by title
 * in the gallery's adapter and clicks every match; the intent that is started then shows where the
 * ad leads. The shortcut tests read the login screen's extras, which name the screen to go on to
 * after logging in. The exit test moves mLastExitTime back rather than sleeping.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Adapter;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ImageAdGallery;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J2: the home screen shows the stand-in's ads and the user's games; J2a-c: its ads, shortcuts and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

	@Test
	public void showsTheAdsAndTheUsersGames() throws Exception {
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(game(2, "三国霸业"), game(3, "天龙战记"))), app, true);
		Activity home = start(HomeActivity.class, null);
		ImageAdGallery gallery = (ImageAdGallery) home.findViewById(R.id.home_view_image_ad_gallery);
		waitFor(() -> gallery.getAdapter() != null);

		List<String> shown = new ArrayList<String>(), served = new ArrayList<String>();
		Adapter ads = gallery.getAdapter();
		for (int i = 0; i < ads.getCount(); i++) {
			shown.add(((AdvItemTO) ads.getItem(i)).title);
		}
		JSONArray all = backend.data().getJSONArray("ads");
		for (int i = 0; i < all.length(); i++) {
			if ("image".equals(all.getJSONObject(i).getString("kind"))) {
				served.add(all.getJSONObject(i).getString("title"));
			}
		}
		// Only backend ads of kind "image" belong in the gallery, in the backend's order; ads of
		// any other kind must be left out.
		assertEquals(served, shown);
		List<String> texts = texts(home.getWindow().getDecorView());
		// The whole text list is the failure message, so a failure shows what was on screen.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("三国霸业", "天龙战记", "交易游戏", "话费直充")));
	}

	@Test
	public void aSavedGameInstalledHereStillLeavesFourTabs() throws Exception {
		GameListDetialTO installed = game(1, "仙剑奇缘");
		installed.packageName = "com.example.xjqy";
		PackageInfo info = new PackageInfo();
		info.packageName = installed.packageName;
		// Registers the package with the shadow package manager, so the game counts as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(installed, game(2, "三国霸业"), game(3, "天龙战记"))), app, false);
		Activity home = start(HomeActivity.class, null);
		// Three saved games still give four tabs, the last filled by "热门游戏4". The installed game
		// neither drops out nor appears twice.
		assertEquals(Arrays.asList("仙剑奇缘", "三国霸业", "天龙战记", "热门游戏4"), texts(home.findViewById(R.id.home_view_title_layout)));
	}

	private ImageAdGallery clickAd(Activity home, String title) throws Exception {
		ImageAdGallery gallery = (ImageAdGallery) home.findViewById(R.id.home_view_image_ad_gallery);
		waitFor(() -> gallery.getAdapter() != null);
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (title.equals(((AdvItemTO) gallery.getAdapter().getItem(i)).title)) {
				// There is no break, so every ad with that title is clicked.
				gallery.performItemClick(null, i, i);
			}
		}
		return gallery;
	}

	@Test
	public void opensANewsAdWithItsArticle() throws Exception {
		Activity home = start(HomeActivity.class, null);
		clickAd(home, "仙剑奇缘新版本上线");
		Intent web = nextStarted(home);
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("仙剑奇缘新版本上线", web.getStringExtra("title"));
		// The article's HTML travels in the intent's "content" extra.
		assertEquals("<p>新版本开放新地图与新副本。</p>", web.getStringExtra("content"));
	}

	@Test
	public void theNewYearAdNeedsALogin() throws Exception {
		Activity home = start(HomeActivity.class, null);
		clickAd(home, "新春集卡活动");
		Intent login = nextStarted(home);
		assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
		// The login screen is told which activity to continue to.
		assertEquals("CHINESE_NEWYEAR_ACTVITY", login.getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));
		assertEquals("只有登录了才能参加活动哦", ShadowToast.getTextOfLatestToast());
		logIn("demo");
		// Logging in during the test, without leaving home, is enough for the same ad to open the
		// event on the next tap.
		clickAd(home, "新春集卡活动");
		assertEquals(ChineseNewYearActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void shortcutsOpenTheGamesOrAskForALogin() throws Exception {
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.home_view_bottom_transaction_game).performClick();
		Intent games = nextStarted(home);
		assertEquals(GameActvity.class.getName(), games.getComponent().getClassName());
		assertTrue(games.getBooleanExtra("fromHome", false));
		home.findViewById(R.id.home_view_bottom_buying_q_bit).performClick();
		Intent login = nextStarted(home);
		assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
		assertEquals("CARD_SELL_ACTIVITY", login.getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));
		// flag 3 is what the Q-coin shortcut hands on for CardSellActivity.
		assertEquals(3, login.getIntExtra("flag", -1));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedInShortcutsPassTheSafetyCheck() throws Exception {
		logIn("demo");
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.home_view_bottom_prepaid_recharge).performClick();
		Intent cards = nextStarted(home);
		assertEquals(CardSellActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(0, cards.getIntExtra("flag", -1));
		// Switching to newbie, who has no bound phone, sends the account top-up shortcut to
		// MemberBindNoPhoneActivity instead.
		logIn("newbie"); // no phone bound
		home.findViewById(R.id.home_view_bottom_account_recharge).performClick();
		assertEquals(MemberBindNoPhoneActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void exitsOnASecondBackWithinFiveSeconds() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		Activity home = start(HomeActivity.class, null);
		// Waits until the ads are cached under KEY_HOME_ADV, so the final check can see the exit
		// clear them.
		waitFor(() -> prefs.getString("KEY_HOME_ADV", "").length() > 0);
		home.onBackPressed();
		assertEquals("再按一次退出手游交易助手", ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(home, "mLastExitTime", System.currentTimeMillis() - 5000); // the toast is 5 s old
		ShadowToast.reset();
		// At 5000 ms or more since the first press, this press counts as a new first press: it
		// shows the toast again and does not finish.
		home.onBackPressed();
		// Runs any work the press posted to the main looper before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出手游交易助手", ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// JaltenorApp.isDoubleExit is static, so it is reset here to keep the exit from carrying
		// into later tests.
		JaltenorApp.isDoubleExit = false;
		assertTrue(home.isFinishing());
		// The exit clears the cached ads.
		assertEquals("", prefs.getString("KEY_HOME_ADV", ""));
	}
}
