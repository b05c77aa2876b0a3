/*
 * Loads the shop's game list and shows its titles as a multiple-choice list, ticking those found
 * in GameUtil's saved history. The row positions match mGames, and save relies on that to turn the
 * ticked rows back into games before writing them with GameUtil.writeHistory.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the games the home page shows: all trade games, the saved ones ticked; saving marks the
 * list as the user's own, and the home page rebuilds on its next resume.
 */
public class CustomGameActivity extends BaseActivity {

	private Context mContext;
	private ListView mListView;
	private List<GameListDetialTO> mGames = new ArrayList<GameListDetialTO>();

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mListView = new ListView(this);
		// Multiple-choice mode makes the list keep a checked state per row, which save reads
		// through isItemChecked.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		DetailModelUtil.getData(UriHelper.getShopGameUri(), null, new AbstractDataCallback<GameListTO>(null, mContext) {
			@Override
			public void onSuccess(GameListTO t) {
				// On a non-200 answer mGames stays empty, so save finds nothing ticked and
				// refuses.
				if (t.resultCode != 200) {
					Toast.makeText(mContext, "列表获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// titles is built in the same order as mGames, so row i is always game i.
				mGames = t.games;
				List<String> titles = new ArrayList<String>();
				for (GameListDetialTO game : mGames) {
					titles.add(game.title);
				}
				mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, titles));
				List<GameListDetialTO> saved = GameUtil.readHistory(mContext);
				// With no saved history, nothing is ticked. Matching uses GameListDetialTO.equals
				// through contains.
				for (int i = 0; saved != null && i < mGames.size(); i++) {
					mListView.setItemChecked(i, saved.contains(mGames.get(i)));
				}
			}
		});
		return mListView;
	}

	private void save() {
		List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		// Before the list has arrived, mGames is empty, so this collects nothing and the toast
		// below asks for a choice.
		for (int i = 0; i < mGames.size(); i++) {
			if (mListView.isItemChecked(i)) {
				list.add(mGames.get(i));
			}
		}
		// At least one game must be kept, so an empty choice is never written.
		if (list.isEmpty()) {
			Toast.makeText(mContext, "请至少选择一个游戏", Toast.LENGTH_SHORT).show();
			return;
		}
		GameUtil.writeHistory(list, mContext, true);
		Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setRightTextStyle("定制首页游戏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "保存", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
}
