package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Adapter;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ImageAdGallery;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the home screen shows the stand-in's ads and the user's games. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

	private static GameListDetialTO game(int id, String title) {
		GameListDetialTO game = new GameListDetialTO();
		game.id = id;
		game.title = title;
		return game;
	}

	@Test
	public void showsTheAdsAndTheUsersGames() throws Exception {
		GameUtil.writeHistory(new ArrayList<GameListDetialTO>(Arrays.asList(game(2, "三国霸业"), game(3, "天龙战记"))), app, true);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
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
		assertEquals(served, shown);
		List<String> texts = texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("三国霸业", "天龙战记", "交易游戏", "话费直充")));
	}
}
