/*
 * Lists a game's items for sale under two filter spinners and a keyword field. Each spinner's list
 * starts with a placeholder entry, and the server and type lists are appended to it when they
 * arrive. loadItems reads the current spinner positions and keyword, builds a fresh BaseListLoader
 * with its LoaderAdapter, and starts loading. It runs once at start, on each spinner change and on
 * each editor action. Tapping a row opens the item's detail screen, and "我要卖" leads to the sale or
 * to the login screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.adapter.LoaderAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameItemDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTypeListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ServerListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.SaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's items for sale (extras gameId int, title), filtered by server, item type and a title
 * keyword, a page of 20 at a time. The bottom bar stays hidden here, also after the keyboard.
 */
public class GameItemActvity extends BaseActivity {

	/**
	 * Page size sent in the item list URI.
	 */
	private static final int PAGE = 20;
	private Context mContext;
	private int mGameId;
	private String mTitle;
	private Spinner mServers, mTypes;
	/**
	 * addFilter puts the placeholder at index 0 of each list before anything else, so index 0
	 * always exists for loadItems.
	 */
	private List<GameListDetialTO> mServerList = new ArrayList<GameListDetialTO>(), mTypeList = new ArrayList<GameListDetialTO>();
	private EditText mKey;
	private ListView mListView;
	private TextView mEmptyView;
	private BaseListLoader<GameItemDetialTO> mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden after super.onCreate, so the base setup runs first.
		bottomNavigationBar.setVisibility(View.GONE);
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		// 0 when the extra is missing, and that value is then used in every URI.
		mGameId = getIntent().getIntExtra("gameId", 0);
		mTitle = getIntent().getStringExtra("title");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout filters = new LinearLayout(this);
		mServers = addFilter(filters, mServerList, "全部区服");
		mTypes = addFilter(filters, mTypeList, "全部类型");
		root.addView(filters);
		mKey = new EditText(this);
		mKey.setHint("输入商品名称搜索");
		mKey.setSingleLine();
		mKey.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action reloads, not only search. Returning false leaves the action's
				// default handling to the system.
				loadItems();
				return false;
			}
		});
		root.addView(mKey);
		mEmptyView = new TextView(this);
		mEmptyView.setText("暂无出售的商品");
		mEmptyView.setVisibility(View.GONE);
		root.addView(mEmptyView);
		mListView = new ListView(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameItemDetialTO item = mLoader.getItem(position);
				Intent intent = new Intent(mContext, GameItemDetailActvity.class);
				intent.putExtra("gameId", String.valueOf(item.id));
				intent.putExtra("gameName", item.title);
				startActivity(intent);
			}
		});
		// Height 0 with weight 1 lets the list take all the space left below the filters.
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Both filter lists load asynchronously, so the first loadItems below sees only the
		// placeholders, id 0 each, and loads unfiltered.
		loadFilter(true);
		loadFilter(false);
		loadItems();
		return root;
	}

	/** A spinner whose first entry, id 0, means no filter; choosing another entry reloads the items. */
	private Spinner addFilter(LinearLayout parent, List<GameListDetialTO> list, String all) {
		GameListDetialTO none = new GameListDetialTO();
		none.title = all;
		list.add(none);
		Spinner spinner = new Spinner(this);
		// ArrayAdapter would show each entry's toString, so both views are overridden to show the
		// title.
		ArrayAdapter<GameListDetialTO> adapter = new ArrayAdapter<GameListDetialTO>(this, android.R.layout.simple_spinner_item, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return title(super.getView(position, convertView, parent), getItem(position));
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return title(super.getDropDownView(position, convertView, parent), getItem(position));
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// mLast starts at 0, the placeholder, so the selection the spinner reports for
			// position 0 after setAdapter does not reload. Example: picking entry 2 reloads, and
			// picking entry 2 again does nothing.
			private int mLast;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != mLast) {
					mLast = position;
					loadItems();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		parent.addView(spinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return spinner;
	}

	private static View title(View view, GameListDetialTO to) {
		((TextView) view).setText(to.title);
		return view;
	}

	private void loadFilter(final boolean servers) {
		String gameId = String.valueOf(mGameId);
		if (servers) {
			DetailModelUtil.getData(UriHelper.getServerListUri(gameId), null, new AbstractDataCallback<ServerListTO>(null, mContext) {
				@Override
				public void onSuccess(ServerListTO t) {
					// On a non-200 answer only the placeholder stays, so the filter offers "all"
					// alone.
					if (t.resultCode == 200) {
						addFilterItems(mServers, mServerList, t.server);
					}
				}
			});
		} else {
			DetailModelUtil.getData(UriHelper.getItemTypeListUri(gameId), null, new AbstractDataCallback<ItemTypeListTO>(null, mContext) {
				@Override
				public void onSuccess(ItemTypeListTO t) {
					if (t.resultCode == 200) {
						addFilterItems(mTypes, mTypeList, t.types);
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private static void addFilterItems(Spinner spinner, List<GameListDetialTO> list, List<GameListDetialTO> items) {
		if (items != null) {
			// Appended after the placeholder, so position 1 is the first server or type and
			// position 0 still means no filter.
			list.addAll(items);
			((ArrayAdapter<GameListDetialTO>) spinner.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * A new loader for the chosen filters and its adapter, which loads the next page as the list
	 * shows its last row; an answer for the filters before is left to the adapter no longer shown.
	 */
	private void loadItems() {
		// Math.max turns a position of -1 (nothing selected) into 0, the placeholder. Example:
		// server spinner at 3 gives mServerList.get(3).id.
		int serverId = mServerList.get(Math.max(mServers.getSelectedItemPosition(), 0)).id;
		int typeId = mTypeList.get(Math.max(mTypes.getSelectedItemPosition(), 0)).id;
		// Keyword, page size and offset 0 are fixed into the URI here, so any change of filter
		// needs a new loader.
		mLoader = new BaseListLoader<GameItemDetialTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getItemListUri(
				String.valueOf(mGameId), serverId, typeId, mKey.getText().toString().trim(), PAGE, 0), true);
		// Each call sets a new adapter, but the old one can still get answers, which is why its
		// callbacks check whether it is still the one shown.
		mListView.setAdapter(new LoaderAdapter<GameItemDetialTO>(mContext, mLoader) {
			@Override
			protected View getView(GameItemDetialTO item, View convertView) {
				// Only new rows inflate the two-line layout; recycled rows are just refilled.
				if (convertView == null) {
					convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
				}
				((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
				((TextView) convertView.findViewById(android.R.id.text2)).setText(item.server + "  " + item.type + "  ￥" + item.price);
				return convertView;
			}

			@Override
			public void onChanged() {
				super.onChanged();
				// Only the adapter now shown may change the empty notice, so a late answer for
				// older filters cannot hide or show it.
				if (mListView.getAdapter() == this) {
					mEmptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onError(Throwable error) {
				// The error toast is likewise shown only for the adapter now shown.
				if (mListView.getAdapter() == this) {
					Toast.makeText(mContext, "商品列表获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mLoader.startLoadItems();
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setRightTextStyle(mTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "我要卖", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSale();
			}
		});
	}

	/** Selling needs a login; the login screen goes on to the sale once the user is in. */
	private void toSale() {
		// Reads the app-wide login flag.
		if (JaltenorApp.isLogin) {
			SaleUtil.getInstance().toSale(mContext, String.valueOf(mGameId), mTitle, true);
		} else {
			Intent intent = new Intent(mContext, LoginActivity2.class);
			// Tells the login screen where to go afterwards, with the game id and name carried
			// along for the sale.
			intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "TRADING_OPTIONS_ACTVITY");
			intent.putExtra("gameId", String.valueOf(mGameId));
			intent.putExtra("gameName", mTitle);
			startActivity(intent);
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
}
