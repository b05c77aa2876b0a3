/*
 * Handles a purchase the balance cannot cover. The buy view, in Money_Not_Enough mode, shows the
 * voucher value, balance and item value received from step 1, and it holds mRunnable. Running that
 * runnable calls toAliPay, which requests an order id. On success pay() computes the shortfall,
 * and AliPayUtil receives that amount together with an intent for the next step, chosen by
 * NEEDCHECKCODE as in step 1.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.AliPayUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ItemBuyStep2Activity extends BaseActivity {

	private ItemTO mItemTo;
	private LinearLayout mDynamicParamLayout;
	private LinearLayout mDynamicChildLayout;
	private ScrollView mScrollView;

	private String mPhoneNum;
	private String mAvailBalance;
	private String mQuantity;
	private String mItemQuantityValue;
	private Context mContext;
	private String mCouponId;
	private String mCouponValue;
	private String mCouponQuantity;

	/**
	 * Handed to the buy view; toAliPay runs whenever the view runs it.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			toAliPay();
		}
	};

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(),
				R.layout.item_buy_activity_layout, null);
		mDynamicParamLayout = (LinearLayout) mScrollView
				.findViewById(R.id.dynamic_model_view_layout);
		mDynamicParamLayout.setVisibility(View.GONE);
		mDynamicChildLayout = (LinearLayout) mScrollView
				.findViewById(R.id.dynamic_child_layout);

		// Read before init(), because the buy view is built from these values.
		mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
		mCouponValue = getIntent().getStringExtra("KEY_COUPON_VALUE");
		mAvailBalance = getIntent().getStringExtra("KEY_AVAIL_BALANCE");
		mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
		mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
		mItemQuantityValue = getIntent().getStringExtra("KEY_ITEM_VALUE");
		mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
		mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
		init();
		return mScrollView;
	}

	private void init() {
		dynamicChildInitView();
	}

	private void dynamicChildInitView() {
		ItemBuyView mChildView = new ItemBuyView(mContext, mRunnable, 
				mItemTo, "Money_Not_Enough");
		mChildView.setDate(mCouponValue, mAvailBalance, mItemQuantityValue);
		mDynamicChildLayout.addView(mChildView);
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void toAliPay() {
		// Built on the app's shared request queue and API context.
		DetailModel<JSONObject> request = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getToAliPayUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil
				.getData(
						request,
						new AbstractDataCallback<JSONObject>(null, mContext) {

							// Left empty; the outcome arrives through onSucess4JSONObject with the
							// result code and message.
							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int resultCode, String resultMsg) {
								if (resultCode != 200) {
									Toast.makeText(mContext, "信息获取失败", Toast.LENGTH_SHORT)
											.show();
								} else {
									// A missing orderId becomes "", which fails the check below,
									// so no payment starts.
									String orderId = t.optString("orderId", "");
									// pay() runs before the extras are put, so its "0.00" defaults
									// for an empty voucher value or balance are what the next step
									// receives.
									String monery = pay();
									if (TextUtils.isNotEmpty(monery)
											&& TextUtils.isNotEmpty(orderId)) {
										AliPayUtil aliPay = AliPayUtil
												.getAliPayInstance(mContext,
														orderId);

										Intent intent = new Intent();
										double itemValue = Double.valueOf(mItemQuantityValue);
										// Same routing as step 1: the check-code step unless
										// NEEDCHECKCODE is false.
										if (getIntent().getBooleanExtra("NEEDCHECKCODE", true)) {
											intent.setClass(mContext, ItemBuyStep3Activity.class);
										} else {
											intent.setClass(mContext, ItemBuyStep4Activity.class);
										}
										intent.putExtra("KEY_ITEM_TO", mItemTo);
										intent.putExtra("KEY_AVAIL_BALANCE", mAvailBalance);
										intent.putExtra("KEY_PHONENUM", mPhoneNum);
										intent.putExtra("KEY_QUANTITY", mQuantity);
										intent.putExtra("KEY_ITEM_VALUE", mItemQuantityValue);
										intent.putExtra("KEY_COUPON_ID", mCouponId);
										intent.putExtra("KEY_COUPON_VALUE", mCouponValue);
										intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
										aliPay.pay(monery, intent, true);
									}

								}
							}
						});
	}

	/**
	 * Returns the item value minus the voucher value minus the balance, with two decimals: "55",
	 * "20.0" and "30" give 5.0, formatted as "5.00". An empty voucher value or balance counts as
	 * 0.00, but the item value has no default and must be a decimal string.
	 */
	private String pay() {

		if (TextUtils.isEmpty(mCouponValue)) {
			mCouponValue = "0.00";
		}

		if (TextUtils.isEmpty(mAvailBalance)) {
			mAvailBalance = "0.00";
		}

		// The subtraction is done in BigDecimal, so the cents stay exact, and DecimalFormat rounds
		// half-even by default when trimming to two places.
		BigDecimal needBalance = new BigDecimal(mItemQuantityValue)
				.subtract(new BigDecimal(mCouponValue)).subtract(new BigDecimal(mAvailBalance));
		// The pattern keeps at least one integer digit, so 0.5 becomes "0.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(needBalance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// Titles the bar and sends its back button to onBackPressed.
		getNavigationBarWidget().setCustomStyle("金额不足",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}
}
