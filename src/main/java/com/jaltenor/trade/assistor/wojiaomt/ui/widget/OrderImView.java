/*
 * Builds, entirely in code, a vertical panel for choosing a customer service contact for an order:
 * a title, a dashed divider and a ListView backed by OrderImAdapter. The caller fills the list
 * through setCSListTO. Tapping an entry stores its id, closes the sliding menu's right panel and
 * asks the server to assign that contact to the order. On success it refreshes the unread IM count
 * and waits for the next IM count change before opening the chat screen with the session key from
 * the server's response.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.OrderImAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.IMActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

public class OrderImView extends LinearLayout {
	private Context mContext;
	/**
	 * Set only by the four-argument constructor; choiceIM closes its right menu before each
	 * request.
	 */
	private SlidingMenu mSlidingMenuContainer;

	private ListView mImChatItemListView;
	// 适配器
	private OrderImAdapter mIMAdapter;
	/**
	 * The order id and the chosen contact id that together build the assignment URI.
	 */
	private String mOrderId;
	private int mIMId;

	private OrderTO mOrderTo;

	public OrderImView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public OrderImView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public OrderImView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public OrderImView(Context context, SlidingMenu slidingMenuContainer,String orderId,OrderTO orderTO) {
		super(context);
		mContext = context;
		mOrderId=orderId;
		mOrderTo=orderTO;
		mSlidingMenuContainer = slidingMenuContainer;
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.bg_base);
		// Children are added in display order: title, then divider, then list.
		addTitle();
		addLine();
		addListView();
	}

	private void addTitle() {
		TextView titleView = new TextView(mContext);
		titleView.setText("选择客服");
		titleView.setTextColor(mContext.getResources().getColor(
				R.color.im_light_gray_text));
		// ZoomUtil scales the text size from a base of 24.
		titleView.setTextSize(ZoomUtil.getTextSize(24.0F));

		// title布局
		RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) mContext
						.getResources()
						.getDimension(R.dimen.list_view_height));
		// Dimension floats are cast to int, so any fraction is dropped. The same value is used as
		// both margin and padding, so the text sits the margin plus the padding in from each edge.
		titleViewLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		titleViewLP.rightMargin = titleViewLP.leftMargin;
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(titleViewLP.leftMargin, 0, titleViewLP.rightMargin,0);
		titleView.setLayoutParams(titleViewLP);

		this.addView(titleView);
	}

	/*
	 * 添加分割线
	 */
	private void addLine() {

		// 虚线布局
		RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lineLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		lineLP.rightMargin = lineLP.leftMargin;
		ImageView lineView = new ImageView(mContext);
		lineView.setImageResource(R.drawable.xuxian);
		lineView.setLayoutParams(lineLP);
		this.addView(lineView);
	}

	private void addListView() {
		mImChatItemListView = new ListView(mContext);
		// 列表布局
		RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listViewLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		listViewLP.rightMargin = listViewLP.leftMargin;
		mImChatItemListView.setLayoutParams(listViewLP);
		// Rows are separated by the same dashed drawable that the divider line uses.
		mImChatItemListView.setDivider(getContext().getResources().getDrawable(
				R.drawable.xuxian));

		this.addView(mImChatItemListView);

		// 设置adapter
		mIMAdapter = new OrderImAdapter(mContext);
		mImChatItemListView.setAdapter(mIMAdapter);
		mImChatItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item is ignored. The contact id must be a numeric string, or parseInt
				// throws NumberFormatException.
				CSListItemTO to = mIMAdapter.getItem(position);
				if (to != null) {
					mIMId = Integer.parseInt(to.id);
					choiceIM();
				}
			}
		});
	}

	public ListView getListView() {
		return mImChatItemListView;
	}

	private void colseRightMenu() {
		mSlidingMenuContainer.dimissRightMenu();
	}

	/**
	 * Replaces the adapter's data with the contact entries and redraws the list; to must not be
	 * null, since its list is read directly.
	 */
	public void setCSListTO(CSListTO to) {
		mIMAdapter.setDate(to.csItemList);
		mIMAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the first order is kept: once an order is set, by the constructor or by an earlier
	 * call, later calls change nothing.
	 */
	public void setDate(OrderTO orderTO) {
		if (mOrderTo == null) {
			mOrderTo = orderTO;
		}
	}

	private void choiceIM() {
		// The menu is closed before the request starts, so it stays closed whether or not the
		// assignment succeeds.
		colseRightMenu();
		DetailModel<JSONObject> mModel = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getChoiceOrdeIMmUri(
				mOrderId,mIMId), JaltenorApp.get()
				.getApiContext(), null);
		DetailModelUtil.getData(mModel, new AbstractDataCallback<JSONObject>(null,
				mContext) {

			@Override
			public void onSuccess(JSONObject from) {

			}

			@Override
			public void onSucess4JSONObject(final JSONObject t, int resultCode,
					String resultMsg) {
				// On failure a toast shows the server message, or a fallback text when that
				// message is empty, and no chat opens.
				if (resultCode != 200) {
					resultMsg = TextUtils.isEmpty(resultMsg) ? "信息获取失败"
							: resultMsg;
					Toast.makeText(mContext,
							resultMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					// After a successful assignment the unread IM count is refreshed, and a
					// listener waits for the next IM count change before opening the chat.
					CheckNewTimer.updateImNewCnt();
					NewMsgSettings.getInstance(mContext).addNewMsgListener(
							new NewMsgSettings.NewMsgListener() {

								@Override
								public void onMsgCntChange(int cnt) {

								}

								@Override
								public void onImCntChange(int cnt) {

									// Reads the session key from the assignment response captured
									// as t; org.json's optString returns an empty string when the
									// key is absent.
									String sessionKey = t
											.optString("sessionKey");
									Intent intent = new Intent(mContext,
											IMActivity.class);
									intent.putExtra("sessionKey", sessionKey);
									mContext.startActivity(intent);

									// The listener removes itself, so it fires once and later
									// count changes do not reopen the chat.
									NewMsgSettings.getInstance(mContext)
											.removeListener(this);
								}
							});
				}
			}
		});
	}
}
