/*
 * Shows the games found for the search text passed in the "key" extra. On each resume, a non-empty
 * key sends a request to the search URI. The reply's games list is stored in games and a new
 * SearchResult adapter is set. Tapping a row opens GameItemActvity with that game's id and title.
 * When the reply has no games, the adapter shows one placeholder row whose button opens
 * GameActvity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.List;

public class SearchResultActivity extends BaseActivity {
	private Context mContext;
	private View mRootView;
	private ListView mSearchResult;
	/**
	 * Null until the first search reply arrives; the adapter and the row click listener read it
	 * directly.
	 */
	private List<GameListDetialTO>  games;
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext=this;
		mRootView=View.inflate(mContext, R.layout.search_result_activity, null);
		initView();
		return mRootView;
		
	}
	
	private void initView() {
		mSearchResult=(ListView) mRootView.findViewById(R.id.lvSearchResult);
		mSearchResult.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position maps straight into games, in the same order as the adapter's rows.
				GameListDetialTO gameListDetialTO=games.get(position);
				int gameId =gameListDetialTO.id;
				String title=gameListDetialTO.title;
				Intent intent=new Intent(mContext, GameItemActvity.class);
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
				mContext.startActivity(intent);
			}
		});
	}
	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("搜索结果", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				SearchResultActivity.this.onBackPressed();
			}
		});
		//获取搜索结果
		String key=getIntent().getStringExtra("key");
		// With no key, or an empty one, no request is sent and no adapter is set, so the list
		// stays blank.
		if(TextUtils.isNotEmpty(key)){
			DetailModelUtil.getData(UriHelper.getSearchGameUri(key), null, new AbstractDataCallback<GameListTO>(null, mContext) {

				@Override
				public void onSuccess(GameListTO response) {
					games=response.games;
					// A new adapter is set on each reply, so a resume replaces the rows with the
					// latest results.
					mSearchResult.setAdapter(new SearchResult()); 
				}
			});
		}
	}
	
	private  class SearchResult extends BaseAdapter{
		private boolean isNull;
		@Override
		public int getCount() {
			// getCount records the empty case in isNull before getView reads it; an empty list
			// reports one row, so there is room for the placeholder.
			isNull=(games.size()==0);
			return isNull?1:games.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position, not the game; no caller here uses getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(isNull){
				// The placeholder is built fresh each time and is not recycled through
				// convertView.
				return getNoneView();
			}
			ViewHolder vh=null;
			// A new row stores its ViewHolder as a tag, so a reused row gets its title view back
			// without calling findViewById again.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(mContext, R.layout.search_result_item, null); 
				vh.tvGameName=(TextView) convertView.findViewById(R.id.tvSearchTitle);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			GameListDetialTO gameListDetialTO=games.get(position);
			vh.tvGameName.setText(gameListDetialTO.title);
			return convertView;
		}
		private View getNoneView() {
			// Removes the list dividers so the single placeholder row is drawn without a line.
			mSearchResult.setDivider(null);
			View noneView=View.inflate(mContext, R.layout.item_no_data, null);
			//设置无数据提示
			TextView tvNoData=(TextView) noneView.findViewById(R.id.tv_no_data);
			tvNoData.setText("很抱歉，没有找到相关游戏");
			//设置按钮
			Button btn=(Button) noneView.findViewById(R.id.btnNoData);
			btn.setText("去看看其他游戏");
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//进入游戏界面
					Intent intent=new Intent(mContext, GameActvity.class);
					startActivity(intent);
				}
			 });
			return noneView;
		}
	}
	/**
	 * Caches the title view of one search_result_item row.
	 */
	static class ViewHolder{
		TextView tvGameName;
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
	}
}
