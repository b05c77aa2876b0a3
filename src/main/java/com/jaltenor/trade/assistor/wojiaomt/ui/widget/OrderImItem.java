/*
 * Shows the purchased item's title and price for an order and opens the item's detail page when
 * the panel is tapped. Construction inflates the layout, finds the views, fills them from the
 * OrderTO and attaches the click handler, in that order. A tap fetches the item by the order's
 * item id and, on a 200 result, starts the detail activity with the fetched item.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

public class OrderImItem extends LinearLayout {

	// 页面视图
	private View mView;
	// 上下文
	private Context mContext;
	// 购买商品信息容器
	private RelativeLayout mBuyItemInfoLayout;
	// 购买商品标题
	private TextView mBuyItemTitle;
	// 购买商品价格
	private TextView mBuyItemPrice;
	//订单实体类
	private Object mObject;

	public OrderImItem(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The object is cast to OrderTO in initDate and deal; when it is null, the text views keep
	 * their layout defaults.
	 */
	public OrderImItem(Context context,Object object) {
		super(context);
		this.mObject = object;
		init(context);
	}
	private void init(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.im_order_info_layout, null);
		addView(mView);

		initView();

		initDate();

		setEvent();

	}

	private void initView() {

		mBuyItemInfoLayout = (RelativeLayout) mView
				.findViewById(R.id.order_title_linearlayout);

		mBuyItemTitle = (TextView) mView
				.findViewById(R.id.order_game_name_textview);

		mBuyItemPrice = (TextView) mView
				.findViewById(R.id.order_game_price_textview);

	}

	private void initDate() {
		if (mObject != null) {
			OrderTO orderTO = (OrderTO) mObject;
			mBuyItemTitle.setText(orderTO.itemTitle);
			// The price is shown with a yuan sign prefix and no formatting; for example, an
			// itemPrice of 12.5 displays as ￥12.5.
			mBuyItemPrice.setText("￥"+orderTO.itemPrice);
		}
	}

	private void setEvent() {
		//点击商品查看详细信息
		mBuyItemInfoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				deal();
			}});
	}
	
	private void deal() {
		final OrderTO orderTO = (OrderTO) mObject;
		// The item id is converted to its string form for the URI, and no extra parameters are
		// sent.
		DetailModel<ItemTO> mModel = new DetailModel<ItemTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper
				.getShopGameItemInfoUri(String.valueOf(orderTO.itemId)),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(mModel, new AbstractDataCallback<ItemTO>(null,
				mContext) {

			@Override
			public void onSuccess(ItemTO from) {
				// Success is judged by the fetched item's own resultCode; any other code shows a
				// toast and opens nothing. The whole ItemTO goes into the intent, which requires
				// it to be Serializable or Parcelable.
				if (from.resultCode == 200) {
					Intent intent = new Intent(mContext,
							GameItemDetailActvity.class);
					intent.putExtra("ItemTO", from);
					intent.putExtra("gameId", from.id);
					intent.putExtra("title", from.title);
					mContext.startActivity(intent);

				} else {
					Toast.makeText(mContext, "获取商品详情失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
