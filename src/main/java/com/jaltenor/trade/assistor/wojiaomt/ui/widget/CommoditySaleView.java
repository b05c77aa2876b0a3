/*
 * Inflates commodity_view and fills its ListView from a BaseListLoader of SellingInfoListTO, which
 * is shared with CommoditySaleViewAdapter. When the list has no rows, an empty panel appears with
 * a button that opens GameActvity. Tapping a row sends a status check for that row's id and type,
 * and the reply's type picks the next screen. Type "0" fetches the item's ItemTO and opens
 * GameItemDetailActvity; type "1" opens OrderActivity with the id. A failed check or a failed item
 * fetch is reported with a toast.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.CommoditySaleViewAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.SellingInfoListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.OrderActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import org.json.JSONObject;

public class CommoditySaleView extends LinearLayout{
	private BaseListLoader<SellingInfoListTO> mBaseListLoader;
	private CommoditySaleViewAdapter mAdapter;
	private View mView;
	private Context mContext;
	
	private ListView mListView;
	private LinearLayout mListEmptyView;
	private TextView mEmptyViewNotice; 
	private Button mLink;
	
	public CommoditySaleView(Context context){
		super(context);
		mContext = context;
		// The context is cast to Activity to reach its inflater, so passing any other Context
		// throws ClassCastException. Inflating with a null parent leaves the root without layout
		// params, so they are set explicitly before the view is added.
		mView = ((Activity)context).getLayoutInflater().inflate(R.layout.commodity_view, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		mView.setLayoutParams(lp);
		this.addView(mView);
		init();
	}
	/**
	 * Views must be found before they are wired. Loading starts last, after the adapter and the
	 * empty view are attached to the list.
	 */
	private void init(){
		mListView = (ListView) mView.findViewById(R.id.commodity_view_listview);
		mListEmptyView = (LinearLayout) mView.findViewById(R.id.commodity_view_listview_empty);
		mEmptyViewNotice = (TextView) mView.findViewById(R.id.commodity_view_listview_empty_textview);
		mLink = (Button) mView.findViewById(R.id.commodity_view_listview_empty_link);
		mLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
        	 	i.setClass(mContext, GameActvity.class);
        	 	mContext.startActivity(i);
			}
		});
		// This loader instance is also handed to the adapter built next, so both work on the same
		// loader.
		mBaseListLoader = new BaseListLoader<SellingInfoListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getSellingList(20, 0), true);
		mAdapter = new CommoditySaleViewAdapter(mContext, mBaseListLoader);
		mListView.setOnItemClickListener(onListClickListenr);
		mListView.setAdapter(mAdapter);
		// Blocking descendant focus keeps focusable children inside rows from taking taps, so row
		// clicks reach onListClickListenr.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// The ListView shows this panel in place of itself whenever the adapter reports zero
		// items.
		mListView.setEmptyView(mListEmptyView);
		mEmptyViewNotice.setText(mContext.getResources().getString(R.string.my_goods_saleCommodity_nothing));
		mBaseListLoader.startLoadItems();
	}
	 AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> l, View v, int position, long id) {
         	// Guards against a click arriving while the adapter is empty, so getItem is never
         	// called on an empty list.
         	if(l.getAdapter().getCount()>0){
         		 SellingInfoListTO to = (SellingInfoListTO)l.getAdapter().getItem(position);
         		 // The numeric id becomes a String by concatenation, e.g. 42 becomes "42"; type is
         		 // passed on unchanged.
         		 dealAction(to.id+"",to.type);
         	}
         }
     };
     /**
 	 * 根据id 和  type ，检查 物品/道具 是否还有效
 	 * @param id
 	 * @param type
 	 */
 	private void dealAction(String id,String type){
 		DetailModel<JSONObject> orderDetailModel= new DetailModel<JSONObject>(
 				JaltenorApp.get().getRequestQueue(), 
 				UriHelper.getCheckSellingGoodsStatus(id,type), 
 				JaltenorApp.get().getApiContext(),null);

 		// Only onSucess4JSONObject does work. The id and type in the JSON reply, not the tapped
 		// row's values, decide where to go.
 		DetailModelUtil.getData(orderDetailModel, new AbstractDataCallback<JSONObject>(null,
 				mContext) {
 			@Override
 			public void onSuccess(JSONObject result) {
 			}
 			@Override
 			public void onSucess4JSONObject(JSONObject result, int resultCode, String resultMsg) {
 				 // For any code other than 200, resultMsg is shown, or a fallback message if
 				 // resultMsg is empty.
 				 if (resultCode == 200) {
 					String id = result.optString("id");
 					String type = result.optString("type");
 					// A type other than "0" or "1", including a missing one, falls through and
 					// nothing happens.
 					if("0".equals(type)){
 						actionGameItemDetail(id);
 					}else if("1".equals(type)){
 						actionOrder(id);
 					}
				}else{
					if(TextUtils.isEmpty(resultMsg)) resultMsg = "网络错误";
					Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
				}
 				
 			}
 		});
 	}
 	/**
 	 * Makes a second request for the item's ItemTO. On resultCode 200 it starts the detail screen,
 	 * passing the whole TO plus its gameId and title as extras; otherwise it toasts. The TO must
 	 * be Serializable or Parcelable for putExtra to accept it.
 	 */
 	private void actionGameItemDetail(String id){
		DetailModel<ItemTO> gameItemDetailModel = new DetailModel<ItemTO>(JaltenorApp.get().getRequestQueue(),UriHelper.getShopGameItemInfoUri(id), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(gameItemDetailModel, new AbstractDataCallback<ItemTO>(null,mContext) {
			@Override
			public void onSuccess(ItemTO result) {
				if(result.resultCode==200){
					Intent i = new Intent(mContext, GameItemDetailActvity.class);
					i.putExtra("ItemTO", result);	 	 
					i.putExtra("gameId", result.gameId);
					i.putExtra("title", result.title);
					mContext.startActivity(i);
					 
				}
				else{
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			} 
		});
	}
 	/**
 	 * Makes no request: the id goes straight to OrderActivity under KEY_ITEM_TO_ORDER_ID.
 	 */
 	private void actionOrder(String id){
		
		Intent i = new Intent();
		i.setClass(mContext, OrderActivity.class);
		i.putExtra("KEY_ITEM_TO_ORDER_ID", id);
     	mContext.startActivity(i);
	}
}
