/*
 * Shows the user's score history in a list. A BaseListLoader built on the app's request queue for
 * the score-history URI supplies the rows to ScoreAdapter, and onResume calls startLoadItems each
 * time the screen comes back. The back key and the navigation bar button both open
 * AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ScoreAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ScoreDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;

import java.util.List;

public class ScoreHistoryActivity extends BaseActivity {
	private Context mContext;
	private View view;
	private ListView lv_SH;
	List<ScoreDetialTO> itemList;
	private BaseListLoader<ScoreDetialTO> baseListLoader;
	private ScoreAdapter adapter;
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext=this;
		view=	View.inflate(mContext, R.layout.score_history_activity, null);
		lv_SH=(ListView) view.findViewById(R.id.lv_SH);
		// The adapter is given the loader itself, so the loader stays the source of rows for as
		// long as this screen lives.
		baseListLoader=new BaseListLoader<ScoreDetialTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getScoreHistoryUri(0),true);
		adapter=new ScoreAdapter(mContext, baseListLoader);
		lv_SH.setAdapter(adapter);
		// Rows' child views cannot take focus, so clicks and key focus go to the list rows.
		lv_SH.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return  view;
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("积分明细", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScoreHistoryActivity.this.onBackPressed();
			}
		});
		// Called on every resume, not only on the first, so the list reloads each time the screen
		// is shown again.
		baseListLoader.startLoadItems();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.setClass(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}


}
