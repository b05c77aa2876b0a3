package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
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
import com.jaltenor.trade.assistor.wojiaomt.adapter.CommodityBuyViewAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.OrderActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the member's bought items, with an empty view linking to GameActvity. Selected items go
 * through a pay-password check before their content is shown.
 */
public class CommodityBuyView extends LinearLayout {
	private Context mContext;
	private View mView;
	private ListView mListView;
	private LinearLayout mListEmptyView;
	private TextView mEmptyViewNotice;
	private Button mLink;
	private CommodityBuyViewAdapter mAdapter;
	private BaseListLoader<BoxItemInfoListTo> mBaseListLoader;
	private String mCurrentId;

	AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1,
				int arg2, long arg3) {
			if (adapterView.getAdapter().getCount() > 0) {
				BoxItemInfoListTo boxItemInfoListTo = (BoxItemInfoListTo) adapterView
						.getAdapter().getItem(arg2);
				// Rows with status id "4" and type id "3" go to the password flow. Any other row
				// opens OrderActivity with the item id as a string.
				if (boxItemInfoListTo != null
						&& "4".equals(boxItemInfoListTo.boxItemInfoStatus.id)
						&& "3".equals(boxItemInfoListTo.boxItemInfoType.id)) {
					onChildClickListenr.onClick(arg1);
				} else if (boxItemInfoListTo != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderActivity.class);
					intent.putExtra("KEY_ITEM_TO_ORDER_ID", ""
							+ boxItemInfoListTo.id);
					mContext.startActivity(intent);
				}
			}
		}
	};

	View.OnClickListener onChildClickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommodityBuyViewAdapter.ViewHolder holder = (CommodityBuyViewAdapter.ViewHolder) v
					.getTag();
			// The clicked view's tag must be the adapter's ViewHolder, and its mState tag must
			// hold the String id. dealSumbit sends that id later.
			mCurrentId = (String) holder.mState.getTag();
			dealOrder();
		}
	};

	/**
	 * The context must be an Activity, because its layout inflater is used.
	 */
	public CommodityBuyView(Context context) {
		super(context);
		mContext = context;
		mView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.commodity_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mView.setLayoutParams(params);
		this.addView(mView);
		init();
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.commodity_view_listview);
		mListEmptyView = (LinearLayout) mView
				.findViewById(R.id.commodity_view_listview_empty);
		mEmptyViewNotice = (TextView) mView
				.findViewById(R.id.commodity_view_listview_empty_textview);
		mLink = (Button) mView
				.findViewById(R.id.commodity_view_listview_empty_link);
		mLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, GameActvity.class);
				mContext.startActivity(intent);
			}
		});
		mBaseListLoader = new BaseListLoader<BoxItemInfoListTo>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getMemberItemUri(20, 0),
				true);
		mAdapter = new CommodityBuyViewAdapter(mContext, mBaseListLoader);
		mListView.setOnItemClickListener(onListClickListenr);
		mListView.setAdapter(mAdapter);
		// Blocking descendant focus keeps focusable children inside a row from taking clicks, so
		// onItemClick still fires.
		mListView
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mListView.setEmptyView(mListEmptyView);

		mEmptyViewNotice.setText(mContext.getResources().getString(
				R.string.my_goods_buyCommodity_nothing));
		mBaseListLoader.startLoadItems();
	}

	private void dealOrder() {
		StringBuilder notice = new StringBuilder();
		notice.append("您的操作需要进行安全验证");

		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(
				mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());
		DialogHelper.showInputPwConfirmDialog(payPasswordInput,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String input = payPasswordInput.getInput();
						// An empty password shows a toast and leaves the dialog open.
						if (TextUtils.isEmpty(input)) {
							Toast.makeText(mContext, "请输入支付密码",
									Toast.LENGTH_SHORT).show();
						} else {
							dealSumbit(input);
						}
					}
				});
	}

	private void dealSumbit(String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("id", mCurrentId);
		params.put("pwd", pwd);
		DetailModel<BoxItemTO> mExBoxPriceModel = new DetailModel<BoxItemTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getShowCardUri(),
				JaltenorApp.get().getApiContext(), params);
		DetailModelUtil.getData(mExBoxPriceModel,
				new AbstractDataCallback<BoxItemTO>(null, mContext) {
					@Override
					public void onSuccess(BoxItemTO result) {
						if (result != null) {
							// On 200 the dialog closes and the content is shown. Any other code
							// keeps the dialog open and shows resultMsg, or a default text. A null
							// result does nothing.
							if (result.resultCode == 200) {
								DialogHelper.dissmissInputPwConfirmDialog();
								String content = result.content;
								queryInfomation(content);
							} else {
								String resultMsg = result.resultMsg;
								if (TextUtils.isEmpty(resultMsg)) {
									resultMsg = "支付密码错误";
								}
								Toast.makeText(mContext, resultMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void queryInfomation(String content) {
		InfoMationConfirmLayout infoMationLayout = new InfoMationConfirmLayout(
				mContext);
		infoMationLayout.setTitleInfo("您购买的商品信息如下");
		// The content is parsed as HTML and passed on as plain text, so markup is dropped.
		Spanned fromHtml = Html.fromHtml(content);
		infoMationLayout.setWebInfo(fromHtml.toString());
		DialogHelper.showInfoMationDialog(infoMationLayout, null);
	}
}
