/*
 * Lets the buyer pick vouchers before paying. A voucher list and a buy view are added to the
 * layout, and the buy view's next button runs dealTo. dealTo multiplies the voucher price by the
 * chosen quantity and compares balance plus voucher value with the item value. When the buyer is
 * short it opens the top-up step; otherwise it opens the check-code step, or step 4 when
 * NEEDCHECKCODE is false. The purchase extras read from the incoming intent are forwarded
 * unchanged, along with the voucher id, value and quantity.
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
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ItemBuyCouponListView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

public class ItemBuyStep1Activity extends BaseActivity {

	private LinearLayout mDynamicParamLayout;
	private LinearLayout mDynamicChildLayout;
	private ItemBuyView mChildView;
	private ItemBuyCouponListView mCouponListView;
	private ScrollView mScrollView;
	private ItemTO mItemTo;

	private String mPhoneNum;
	private String mAvailBalance;
	private String mQuantity;
	private String mItemQuantityValue;
	private Context mContext;
	private String mCouponId;
	private String mCouponPrice;
	private String mCouponQuantity;

	private View.OnClickListener mBtnOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dealTo();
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

		// Extras must be read before init(), because the voucher list and the buy view are built
		// from mItemTo.
		mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
		mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
		mAvailBalance = getIntent().getStringExtra("KEY_AVAIL_BALANCE");
		mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
		mItemQuantityValue = getIntent().getStringExtra("KEY_ITEM_VALUE");


		init();
		return mScrollView;
	}

	private void init() {
		dynamicChildInitView();
	}

	private void dynamicChildInitView() {

		// Added first, so the voucher list comes before the buy view in the layout.
		mCouponListView = new ItemBuyCouponListView(mContext, mItemTo);
		mDynamicChildLayout.addView(mCouponListView);

		mChildView = new ItemBuyView(mContext, null, mItemTo, "Default");
		mDynamicChildLayout.addView(mChildView);

		mChildView.getNextBtn().setOnClickListener(mBtnOnclick);
	}

	private void dealTo() {

		Intent intent = new Intent();
		mCouponId = mCouponListView.getCouponId();
		mCouponPrice = mCouponListView.getPrice();
		mCouponQuantity = mCouponListView.getCouponQuantity();
		// With no voucher price the value stays 0, so the voucher adds nothing to the comparison.
		Double price = (double) 0;
		Double num = (double) 0;
		if (TextUtils.isNotEmpty(mCouponPrice)) {
			price = Double.valueOf(mCouponListView.getPrice());
		}
		// When more than one voucher is available the user must pick a quantity; "0" shows a
		// prompt and nothing opens.
		if (Integer.parseInt(mCouponListView.getCouponCount()) > 1
				&& mCouponQuantity.equals("0")) {
			Toast.makeText(mContext, "请选择使用代金券数量", Toast.LENGTH_SHORT).show();
		} else {
			num = Double.valueOf(mCouponQuantity);
			try {

				// Example: price 10, quantity 2, balance 30 and item value 55 give a voucher value
				// of 20, and 30 + 20 = 50 < 55, so step 2 opens. With a balance of 35 the sum
				// equals 55 and the flow goes on to step 3 or 4.
				double couponValue = price * num;
				double availMonery = Double.valueOf(mAvailBalance);
				double shopPrice = Double.valueOf(mItemQuantityValue);

				if (availMonery + couponValue < shopPrice) {
					// 跳转到充值
					intent.setClass(this, ItemBuyStep2Activity.class);

				} else {
					// 跳转到校验页面
					if (getIntent().getBooleanExtra("NEEDCHECKCODE", true)) {
						intent.setClass(this, ItemBuyStep3Activity.class);
					} else {
						intent.setClass(this, ItemBuyStep4Activity.class);
					}
				}

				intent.putExtra("KEY_ITEM_TO", mItemTo);
				intent.putExtra("KEY_AVAIL_BALANCE", mAvailBalance);
				intent.putExtra("KEY_PHONENUM", mPhoneNum);
				intent.putExtra("KEY_QUANTITY", mQuantity);
				intent.putExtra("KEY_ITEM_VALUE", mItemQuantityValue);

				intent.putExtra("KEY_COUPON_ID", mCouponId);
				// Sent as the double's text, e.g. "20.0", which step 2 reads as KEY_COUPON_VALUE.
				intent.putExtra("KEY_COUPON_VALUE", couponValue + "");
				intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
				// NEEDCHECKCODE defaults to true both when read here and when forwarded.
				intent.putExtra("NEEDCHECKCODE",
						getIntent().getBooleanExtra("NEEDCHECKCODE", true));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("代金券使用",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

}
