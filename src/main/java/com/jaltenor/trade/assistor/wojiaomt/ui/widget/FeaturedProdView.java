/*
 * Shows a list of recommended items for one ItemTO and opens the detail screen for a tapped entry.
 * Construction inflates the layout and finds the list. Then, if an ItemTO was given, it builds a
 * BaseListLoader for that item's id, hands the loader to a FeaturedProdAdapter bound to the list,
 * and starts loading. A tap stores the entry's id and title in fields and fetches the full ItemTO
 * for that id through DetailModelUtil. On a 200 result it starts GameItemDetailActvity with all
 * three as extras.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.FeaturedProdAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemRecommendTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

public class FeaturedProdView extends LinearLayout{
	
	private Context mContext;
	private View mView;
	private ListView mListView;
	/**
	 * Read only by initData, which casts it to ItemTO, so a non-null object of any other type
	 * fails that cast.
	 */
	private Object mObject;
	private BaseListLoader<ItemRecommendTO> mBaseListLoader;
	private FeaturedProdAdapter mAdapter;
	/**
	 * Set by the click listener and read later by action and its asynchronous callback, so these
	 * fields hold the most recently tapped entry rather than being passed as arguments.
	 */
	private String mGameId;
	private String mTitle;
	
	public FeaturedProdView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * object is the ItemTO whose id initData reads to build the request URI; without one (as from
	 * the one-argument constructor) the list stays empty.
	 */
	public FeaturedProdView(Context context,Object object) {
		super(context);
		this.mObject = object;
		init(context);
	}
	
	private void init(Context context){
		mContext =context;
		mView = View.inflate(mContext, R.layout.featured_prod_view, null);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(p);
		addView(mView);
		
		// initView must run first, because initData binds the adapter and click listener to the
		// list view that initView looks up.
		initView();
		initData();
	}
	
	private void initView(){
		mListView = (ListView)mView.findViewById(R.id.featured_prod_view_listview);
	}
	
	private void initData(){
		ItemTO itemTO = (ItemTO)mObject;
		// In this case no loader, adapter or click listener is set up.
		if (itemTO == null) {
			return;
		}
		mBaseListLoader = new BaseListLoader<ItemRecommendTO>(JaltenorApp.get().getRequestQueue(),UriHelper.getFeaturedProdUri("", itemTO.id+""),true);
    	mAdapter = new FeaturedProdAdapter(mContext,mBaseListLoader);
    	mAdapter.setListView(mListView);
    	mBaseListLoader.startLoadItems();
    	mListView.setAdapter(mAdapter);
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Guards getItem against an empty adapter; otherwise the position is taken as
				// valid.
				if(parent.getAdapter().getCount()>0){
					ItemRecommendTO itemRecommendTO = (ItemRecommendTO)parent.getAdapter().getItem(position);
					mGameId = itemRecommendTO.id+"";
					mTitle = itemRecommendTO.title;
					action();
				}
			}
		});
	}
	
	private void action(){
		DetailModel<ItemTO> itemModel = new DetailModel<ItemTO>(JaltenorApp.get().getRequestQueue(),UriHelper.getShopGameItemInfoUri(String.valueOf(mGameId)),
				JaltenorApp.get().getApiContext(),
				null);
		DetailModelUtil.getData(itemModel, new AbstractDataCallback<ItemTO>(null, mContext){
			@Override
			public void onSuccess(ItemTO data) {
				// Any other result code stops here without opening the detail screen.
				if(data.resultCode == 200){
					Intent intent = new Intent(mContext, GameItemDetailActvity.class);
					intent.putExtra("ItemTO", data);
					intent.putExtra("gameId", mGameId);
					intent.putExtra("title", mTitle);
					mContext.startActivity(intent);
				}
			}
		});
    	
	}
	
}
