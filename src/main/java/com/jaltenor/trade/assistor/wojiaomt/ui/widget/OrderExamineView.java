/*
 * Builds the action panel for one order: it inflates a layout, shows or hides its sections by the
 * order's status and by whether the user is the seller, and wires the buttons. Construction runs
 * the inflate, the view lookup, the status-based visibility and the listener setup in that order,
 * because the last two steps use the views found in the lookup. The password submit sends the
 * entered pay password with the app token to an order endpoint. On success it swaps the input area
 * for a returned description. The arbitration button opens a dialog whose confirm posts a reason
 * and, on success, opens a chat for this order, while the in-arbitration button hands control to
 * the Runnable given by the caller.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.IMActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderExamineView extends LinearLayout {

	private  Context mContext;

	// 页面View
	private View mView;

	// 标签标题容器
	private RelativeLayout mTitleViewLayout;

	// 标签提货码
	private LinearLayout mExtractViewLayout;

	// 标签文本
	private TextView mTitleView;

	// 文本提示Image
	private ImageView mImageView;

	// 子标签
	private LinearLayout mChildViewLayout;

	// 支付密码输入
	private LinearLayout mChildEditViewLayout;

	// 支付密码输入框
	private EditText mEditView;

	// 提交按钮
	private Button mEditBtnConfirm;

	// 说明
	private TextView mDescriptionView;

	// 说明布局
	private LinearLayout mDescriptionLayout;

	// 是否弹开标记
	private boolean mDefalutFlag;

	// 提货码内容区域标签
	private TextView mExtractTitleView;

	// 申请仲裁布局
	private LinearLayout mArbitrationViewLayout;

	// 申请仲裁按钮
	private Button mArbitrationBtnConfirm;

	// 仲裁中布局
	private LinearLayout mArbitrationingViewLayout;

	// 仲裁中标题
	private TextView mArbitrationingTitleView;

	// 仲裁中操作按钮
	private Button mArbitrationingBtnConfirm;

	// 订单实体类对象
	private Object mObject;

	/**
	 * Callback run when the in-arbitration action button is tapped; only the three-argument
	 * constructor sets it.
	 */
	private Runnable mRunnable;

	public OrderExamineView(Context context) {
		super(context);
		init(context);
	}



	/**
	 * A non-null order must be an OrderTO, because initDate and both request methods cast it; with
	 * a null order initDate leaves every section as inflated.
	 */
	public OrderExamineView(Context context,Object orderTO,Runnable runnable) {
		super(context);
		mObject = orderTO;
		mRunnable = runnable;
		init(context);
	}

	// 初始化
	private void init(Context context) {
		mContext = context;
		mDefalutFlag = false;
		mView = View.inflate(mContext, R.layout.order_examine_view, null);
		// The inflated view fills this panel in both directions.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(layoutParams);
		addView(mView);
		// initView must run before initDate and setEvent, since both use the fields it fills.
		initView();
		initDate();
		setEvent();

	}

	// 初始化View
	private void initView() {
		mTitleViewLayout = (RelativeLayout) mView
				.findViewById(R.id.order_confirm_title_linearlayout);
		mExtractViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_look_linearlayout);
		mTitleView = (TextView) mView
				.findViewById(R.id.order_confirm_view_text_title);
		mImageView = (ImageView) mView
				.findViewById(R.id.view_text_title_icon);
		mChildViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_linearlayout);
		mChildEditViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_confirm_linearlayout);
		mEditView = (EditText) mView
				.findViewById(R.id.order_confirm_editText);
		// Caps the pay password at 10 characters, and the visible-password variation keeps the
		// typed characters readable.
		mEditView.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(10) });
		mEditView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		mEditBtnConfirm = (Button) mView
				.findViewById(R.id.order_confirm_submit);
		mDescriptionView = (TextView) mView
				.findViewById(R.id.order_confirm_infomation);
		mDescriptionLayout = (LinearLayout) mView
				.findViewById(R.id.order_confirm_infomation_layout);
		mExtractTitleView = (TextView) mView
				.findViewById(R.id.order_title);
		mArbitrationViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_for_arbitration_layout);
		mArbitrationBtnConfirm = (Button) mView
				.findViewById(R.id.order_for_arbitration_confirm_submit);

		mArbitrationingViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_for_arbitrationing_layout);
		mArbitrationingTitleView = (TextView) mView
				.findViewById(R.id.order_for_arbitrationing_Prompt);
		mArbitrationingBtnConfirm = (Button) mView
				.findViewById(R.id.order_for_arbitrationing_confirm_submit);
	}

	// 初始化数据
	private void initDate() {
		if (mObject != null) {
			OrderTO to = (OrderTO) mObject;
			// orderStatus.id is a numeric string; a non-numeric value throws NumberFormatException
			// out of the constructor.
			int status = Integer.parseInt(to.orderStatus.id);
			boolean isSeller = to.isSeller;
			// 卖家在状态4、5时不显示任何操作区域
			if((isSeller && (4 == status || 5 == status))){
				return;
			}
			// 卖家仲裁中
			if(isSeller && 8 == status)
			{
				// Sellers get their own prompt and button text, and the early return skips the
				// buyer handling of status 8 below.
				mArbitrationingTitleView.setText(mContext.getResources().getString(R.string.For_Seller_Arbitration_Deal_For_IM));
				mArbitrationingBtnConfirm.setText(mContext.getResources().getString(R.string.For_Seller_Arbitration_Deal_For_ZiXun_IM));
				mArbitrationingViewLayout.setVisibility(View.VISIBLE);
				return;
			}
			// The status checks below are independent: for example, status 3 with canArbitrate
			// true shows the pickup title, the pickup section and the arbitration section, while
			// status 4 shows the pickup section without its title.
			if (2 == status) {
				mExtractTitleView.setVisibility(View.VISIBLE);
				mExtractViewLayout.setVisibility(View.VISIBLE);
			}
			if (3 == status) {
				mExtractTitleView.setVisibility(View.VISIBLE);
				mExtractViewLayout.setVisibility(View.VISIBLE);
				if (to.canArbitrate) {
					mArbitrationViewLayout.setVisibility(View.VISIBLE);
				}
			}
			if (4 == status) {
				mExtractViewLayout.setVisibility(View.VISIBLE);
			}
			// 仲裁中
			if (8 == status) {
				String str1= mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM1);
				String str2= mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM2);
				String str3= mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM3);
				// Only the middle string is wrapped in a font tag, so Html.fromHtml renders str1
				// and str3 in the default colour and str2 highlighted.
				String targetStr = "<font color=\"#fb7d67\">"+str2+"</font>";
				mArbitrationingTitleView.setText(Html.fromHtml(str1+targetStr+str3));
				mArbitrationingViewLayout.setVisibility(View.VISIBLE);
			}
			// A seller never reaches this point with status 5, so this hides the in-arbitration
			// section for buyers only.
			if (5 == status) {
				mArbitrationingViewLayout.setVisibility(View.GONE);
			}
		}
	}

	// 设置事件
	private void setEvent() {
		// 点击标签是否弹开
		mTitleViewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = null;
				// mDefalutFlag starts false, so the first tap expands the panel: it sets the flag,
				// shows the up arrow, reveals the child section and uses the expanded title. The
				// next tap reverses all four.
				if (mDefalutFlag) {
					mDefalutFlag = false;
					title = mContext.getResources().getString(
							R.string.Check_Purchased_Title);
					mImageView.setBackgroundResource(R.drawable.gift_sellview_down);
					mChildViewLayout.setVisibility(View.GONE);
				} else {
					mDefalutFlag = true;
					title = mContext.getResources().getString(
							R.string.Check_Purchased);
					mImageView.setBackgroundResource(R.drawable.gift_sellview_up);
					mChildViewLayout.setVisibility(View.VISIBLE);
				}
				mTitleView.setText(title);
			}
		});

		// 提交按钮
		mEditBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = mEditView.getText().toString();
				// Only an empty entry is rejected locally; any other text within the 10-character
				// cap goes to the server.
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					dealSumbit(pwd);
				}
			}

		});

		// 申请仲裁按钮
		mArbitrationBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog layout is built on each tap, and the confirm listener reads the
				// reason from that same instance.
				final OrderArbitrationConfirmLayout info = new OrderArbitrationConfirmLayout(
						mContext);
				DialogHelper.showOrderArbitrationDialog(info,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								String str = info.getInput();
								// An empty reason leaves the dialog open and shows a toast;
								// orderArbitrate closes the dialog once the server answers.
								if (TextUtils.isEmpty(str)) {
									Toast.makeText(mContext, "请输入仲裁原因",
											Toast.LENGTH_SHORT).show();
								} else {
									orderArbitrate(str);
								}
							}
						});
			}
		});

		// 仲裁中操作按钮
		mArbitrationingBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRunnable.run();
			}
		});
	}

	// 支付密码验证提交
	private void dealSumbit(String pwd) {
		// Sends token and payPwd to the order URI built from the order id, which is turned into a
		// string; for example, orderId 42 becomes "42".
		final OrderTO orderTo = (OrderTO) mObject;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
		params.put("payPwd", pwd);
		DetailModel<JSONObject> mModel = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getOrderShowItemUri(""
				+ orderTo.orderId), JaltenorApp.get().getApiContext(), params);
		DetailModelUtil.getData(mModel, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			// Left empty; this class acts on the result in onSucess4JSONObject.
			@Override
			public void onSuccess(JSONObject from) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject json, int resultCode,
					String msg) {
				// A null body gives no feedback. With code 200 the password row is replaced by the
				// returned description; any other code shows the server message as a toast, or a
				// fixed fallback when that message is empty.
				if (json != null) {
					if (resultCode == 200) {
						mChildEditViewLayout.setVisibility(View.GONE);
						mDescriptionLayout.setVisibility(View.VISIBLE);
						String desc = json.optString("description");
						mDescriptionView.setText(desc);

					} else {
						msg = TextUtils.isEmpty(msg) ? "获取商品详细信息失败" : msg;
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		});
	}

	// 仲裁原因提交
	private void orderArbitrate(String str) {
		// Posts the token and the reason, sent as description, to the arbitrate URI for this
		// order.
		final OrderTO orderTo = (OrderTO) mObject;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
		params.put("description", str);
		DetailModel<JSONObject> mModel = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getOrderArbitrateUri(""
				+ orderTo.orderId), JaltenorApp.get().getApiContext(), params);
		DetailModelUtil.getData(mModel, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSuccess(JSONObject from) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject json, int resultCode,
					String msg) {
				// The dialog is dismissed whatever the result code, so after a failure the user
				// must tap the arbitration button again.
				DialogHelper.dissmissOrderArbitrationDialog();
				if (resultCode == 200) {
					// On success a chat screen opens with session key "1" and this order's id.
					Intent intent = new Intent(mContext, IMActivity.class);
					intent.putExtra("sessionKey", "1");
					intent.putExtra("KEY_ITEM_TO_ORDER_ID", "" + orderTo.orderId);
					mContext.startActivity(intent);
					msg = "仲裁申请成功，请立即联系咨询客服进行处理";
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();

				} else {
					msg = TextUtils.isEmpty(msg) ? "验证失败" : msg;
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
