/*
 * Inflates the bottom part of an item detail screen. For a non-seller, it may swap the seller
 * description for a FeaturedProdView list of recommendations built from the same ItemTO. The
 * description text is always set from the item's HTML.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;

/**
 * 游戏详情底部view
 */
public class GameDetailBottomView extends RelativeLayout {

	private Context mContext;
	private ItemTO mItemTo;
	private boolean mIsSeller;
	private UnderlineTextView mTvOnlineDetailSallerDesc;
	private LinearLayout mFeatureProdLayout;
	private LinearLayout mFeatureProdView;

	public GameDetailBottomView(Context context,ItemTO itemTO,boolean isSeller) {
		super(context);
		this.mContext = context;
		this.mItemTo = itemTO;
		this.mIsSeller = isSeller;
		initView();
		initData();
	}
	
	private void initView(){
		View bottomInfoView = View.inflate(mContext,R.layout.game_detail_bottom, null);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomInfoView.setLayoutParams(p);
		mFeatureProdLayout = (LinearLayout)bottomInfoView.findViewById(R.id.Featured_ProdView_Layout);
		mFeatureProdView = (LinearLayout)bottomInfoView.findViewById(R.id.Featured_ProdView_View_Layout);
		mTvOnlineDetailSallerDesc = (UnderlineTextView)bottomInfoView.findViewById(R.id.tvOnlineDetailSallerDesc);
		addView(bottomInfoView);
		
	}
	
	private void initData(){
		if(!mIsSeller){
			// Both checks can pass, for example with sellStatus 1 and status 2.
			// showmFeatureProdView's visibility guard then keeps a second list from being added.
			if((mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) && mItemTo.status !=-1 ){
				mTvOnlineDetailSallerDesc.setVisibility(View.GONE);
				showmFeatureProdView();
			}
			// Only status 0 or 1 leaves the description showing here; any other status, such as
			// -1, hides it.
			if((mItemTo.status == 1 || mItemTo.status == 0)){
			}else{
				mTvOnlineDetailSallerDesc.setVisibility(View.GONE);
				showmFeatureProdView();
			}
		}
		// Runs in every case, even when the description was just hidden.
		mTvOnlineDetailSallerDesc.setText(Html.fromHtml(mItemTo.sallerDescHTML));
	}
	
	private void showmFeatureProdView(){
		// The container's visibility records whether a FeaturedProdView has already been added.
		if(mFeatureProdLayout.getVisibility() != View.VISIBLE){
			mFeatureProdLayout.setVisibility(View.VISIBLE);
			FeaturedProdView featuredProdView = new FeaturedProdView(mContext,mItemTo);
			mFeatureProdView.addView(featuredProdView);
		}
	}

}
