/*
 * Shows the tradable game list grouped under index letters, with recommended games as a leading
 * group. getMainViewInOnCreateMethod inflates the layout and calls initData, which fetches the
 * shop game list and then the recommended games; dealTO and initView run only after both have
 * arrived. dealTO fills the shared index fields and rebuilds dataList in group order. initView
 * hands those same lists to the adapter, the letter bar and the row click handler, so all three
 * must see the result of one dealTO call.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.GameAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.BladeView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.PinnedListView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class GameActvity extends BaseActivity implements View.OnClickListener {

	/**
	 * Applied to each uppercased capital: a capital whose first character matches keeps its own
	 * group, and any other goes to "#".
	 */
	private static final String			FORMAT				= "^[a-z,A-Z].*$";
	/**
	 * Holds the recommended games rewritten with the capital "推荐游戏"; it is assigned inside the
	 * recommend callback before dealTO reads its size, so dealTO must not run any earlier.
	 */
	List<GameListDetialTO>				gameListDetialTOs;

	private View						mRootView;
	private PinnedListView				mListView;
	private GameAdapter					mAdapter;

	// 指示字母
	private BladeView					mLetter;

	private Map<String, Integer>		mIndexer;									// 存放存在的汉语拼音首字母和与之对应的列表位置
	private List<String>				mIndexerCapital;							// 存放存在的汉语拼音首字母
	private List<Integer>				mPositions;								// 存放存在的汉语拼音首字母在列表中的位置
	private Map<String, List<GameListDetialTO>>	mMap;			// 存放存在的汉语拼音首字母在列表中的name
	/**
	 * Letters handed to the index bar; "#" collects capitals that do not start with a letter.
	 */
	private String[]					capitalChars		= new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
	        "W", "X", "Y", "Z"	};
	/**
	 * After dealTO this holds the games in display order, one entry per group membership, so a row
	 * position from the list view indexes it directly.
	 */
	private List<GameListDetialTO>				dataList			= new ArrayList<GameListDetialTO>();
	private Context						mContext;

	@Override
	protected View getMainViewInOnCreateMethod() {

		mContext = this;
		mRootView = View.inflate(mContext, R.layout.game_actvity, null);
		// Starts the asynchronous load; the list itself is built later, in the callback.
		initData();
		mLetter = (BladeView) mRootView.findViewById(R.id.myletterlistview);
		mLetter.setCapitalChars(capitalChars);
		return mRootView;
	}

	private void setEvent() {

	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {

		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);

		getNavigationBarWidget().setCustomStyle("交易游戏列表", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Unless the activity was started with the "fromHome" extra set to true, it opens
		// HomeActivity before finishing.
		if (!getIntent().getBooleanExtra("fromHome", false)) {
			Intent intent = new Intent();
			intent.setClass(GameActvity.this, HomeActivity.class);
			startActivity(intent);
		}
		GameActvity.this.finish();
	}

	@Override
	public void onClick(View v) {

	}

	private void initData() {
		DetailModel<GameListTO> model = new DetailModel<GameListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getShopGameUri(), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<GameListTO>(null, mContext) {
			@Override
			public void onSuccess(final GameListTO t) {

				// Only a 200 result moves on to the recommended-games request; any other code
				// shows the failure toast.
				if (t.resultCode == 200) {

					GameUtil.getRecommendGames(mContext, new GameUtil.GamesCallBack() {

						@Override
						public void dealGamesList(List<GameListDetialTO> list) {

							gameListDetialTOs = new ArrayList<GameListDetialTO>();
							if (list != null) {
								for (GameListDetialTO gameRecommendItemTO : list) {
									// Copies only id and title into a fresh object, so the copy
									// lands in the "推荐游戏" group while the recommended item passed
									// in keeps its own capital.
									GameListDetialTO _gameRecommendItemTO = new GameListDetialTO();
									_gameRecommendItemTO.capital = "推荐游戏";
									_gameRecommendItemTO.id = gameRecommendItemTO.id;
									_gameRecommendItemTO.title = gameRecommendItemTO.title;
									gameListDetialTOs.add(_gameRecommendItemTO);
								}

								// Appends the copies to the main list; the LinkedHashSet keeps
								// their order.
								if (gameListDetialTOs.size() > 0)
									t.games.addAll(new LinkedHashSet<GameListDetialTO>(gameListDetialTOs));

							}
							// Runs even when list is null, so the plain list still shows, just
							// without a recommended group.
							dealTO(t);
							initView();
							setEvent();
						}
					});
				} else {
					Toast.makeText(mContext, "列表获取失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(mContext, "列表获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void initRecentlyVisitGames() {
	}

	/**
	 * Groups t.games by capital and rebuilds dataList in group order. A normal capital is split on
	 * commas, so a game with "a,b" joins both the A and the B groups; each part is uppercased and
	 * grouped under itself if it matches FORMAT, otherwise under "#". Only the exact capital
	 * "推荐游戏" is kept whole.
	 */
	private void dealTO(GameListTO t) {

		dataList = t.games;

		mIndexerCapital = new ArrayList<String>();
		mMap = new HashMap<String, List<GameListDetialTO>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < dataList.size(); i++) {
			String firstNames = dataList.get(i).capital;
			if ("推荐游戏".equals(firstNames)) {
				if (mIndexerCapital.contains(firstNames)) {
					mMap.get(firstNames).add(dataList.get(i));
				} else {
					mIndexerCapital.add(firstNames);

					List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
					list.add(dataList.get(i));
					mMap.put(firstNames, list);
				}

			} else
				for (String firstName : firstNames.split(",")) {
					firstName = firstName.toUpperCase();
					if (firstName.matches(FORMAT)) {
						if (mIndexerCapital.contains(firstName)) {
							mMap.get(firstName).add(dataList.get(i));
						} else {
							mIndexerCapital.add(firstName);

							List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
							list.add(dataList.get(i));
							mMap.put(firstName, list);
						}
					} else {
						if (mIndexerCapital.contains("#")) {
							mMap.get("#").add(dataList.get(i));
						} else {
							mIndexerCapital.add("#");

							List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
							list.add(dataList.get(i));
							mMap.put("#", list);
						}
					}
				}
		}
		// Sorts the group keys by character code, which places "#" ahead of the letters.
		Collections.sort(mIndexerCapital);

		// the recommended group sorts last, move it to the top
		if (gameListDetialTOs.size() > 0)
			mIndexerCapital.add(0, mIndexerCapital.remove(mIndexerCapital.size() - 1));

		// Group start positions are running sums of group sizes: groups 推荐游戏 (2 items), A (3) and
		// B (1) start at 0, 2 and 5.
		int position = 0;
		for (int i = 0; i < mIndexerCapital.size(); i++) {
			mIndexer.put(mIndexerCapital.get(i), position);// 存入mapIndex中对应的int值
			mPositions.add(position);// 存入每个首字母的position值
			position += mMap.get(mIndexerCapital.get(i)).size();
		}

		List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();

		// Concatenating the groups in the same key order keeps dataList aligned with mPositions
		// and mIndexer.
		for (String capital : mIndexerCapital) {
			ls.addAll(mMap.get(capital));
		}
		dataList = ls;
	}

	private void initView() {
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no group have no entry in mIndexer, so clicking them does nothing.
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s));
				}
			}
		});

		mListView = (PinnedListView) mRootView.findViewById(R.id.gamesDisplay);
		mAdapter = new GameAdapter(this, dataList, mIndexerCapital, mPositions);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the regrouped dataList, so a game listed under two letters
				// opens the same item from either row.
				GameListDetialTO game = dataList.get(position);
				Intent intent = new Intent(mContext, GameItemActvity.class);
				intent.putExtra("gameId", game.id);
				intent.putExtra("title", game.title);
				startActivity(intent);
			}
		});
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.pinned_header_listview_head, mListView, false));
	}
}
