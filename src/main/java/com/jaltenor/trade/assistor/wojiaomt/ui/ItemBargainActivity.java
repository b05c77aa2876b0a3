/*
 * Lets the user offer a price for an item. The item and the available balance arrive as intent
 * extras, and a request fetches the allowed price range and a notice. The submitted offer is
 * checked against that range and the balance. The widgets are looked up in initView before
 * initData runs, because both the request callback and the item fields write into them. A valid
 * offer opens the final purchase step and closes this screen; tapping the item area opens the
 * item's detail screen instead.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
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
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

public class ItemBargainActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mRootview;
	private ItemTO mItemTo;
	private TextView mTvBargainTitle;
	private EditText mEtBargain;
	private Button mBtBargainSubmit;
	private RelativeLayout mRlBargainItemArea;
	private ImageView mIvBargainIcon;
	private TextView mTvBargainPrice;
	private TextView mTvBargainbuyTitle;
	private TextView mTvBargainbuyNotice;
	/**
	 * Allowed offer bounds as strings. They stay null until the range request succeeds, and
	 * check() parses them as whole numbers.
	 */
	protected String maxPrice;
	protected String minPrice;
	private String mAvailBalance;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = (LinearLayout) View.inflate(mContext,
				R.layout.item_bargain_activity, null);
		initView();
		initData();
		return mRootview;
	}

	private void initData() {
		mItemTo = getIntent().getParcelableExtra("ItemTO");
		mAvailBalance = getIntent().getStringExtra("availBalance");
		// Only this callback fills in the range and the notice. The lines after it set the title,
		// price and icon from the extra whatever the request outcome.
		DetailModelUtil.getData(
				UriHelper.getToBargainUri(String.valueOf(mItemTo.id)),
				null,
				new AbstractDataCallback<BargainTO>(null, mContext) {

					@Override
					public void onSuccess(BargainTO t) {
						// On 200 the range is stored for check() and shown, e.g.
						// "当前商品可议价范围：50-100元". Any other code shows the server message and closes
						// the screen.
						if (t.resultCode == 200) {
							minPrice = t.minPrice;
							maxPrice = t.maxPrice;
							mTvBargainTitle.setText("当前商品可议价范围：" + t.minPrice
									+ "-" + t.maxPrice + "元");
							mTvBargainbuyNotice.setText(t.notice);
						} else {
							Toast.makeText(mContext, t.resultMsg, Toast.LENGTH_SHORT).show();
							finish();
						}
					}

				});

		mTvBargainbuyTitle.setText(mItemTo.title);
		mTvBargainPrice.setText("￥" + mItemTo.price);
		DetailBinderFactory.bindIconNoRoundCorner(mIvBargainIcon,
				mItemTo.gameLogo, null);
	}

	private void initView() {
		mTvBargainTitle = (TextView) mRootview.findViewById(R.id.tvBargainTitle);
		mEtBargain = (EditText) mRootview.findViewById(R.id.etBargain);
		mBtBargainSubmit = (Button) mRootview.findViewById(R.id.btBargainSubmit);
		mIvBargainIcon = (ImageView) mRootview.findViewById(R.id.ivBargainIcon);
		mTvBargainPrice = (TextView) mRootview.findViewById(R.id.tvBargainPrice);
		mTvBargainbuyTitle = (TextView) mRootview
				.findViewById(R.id.tvBargainbuyTitle);
		mTvBargainbuyNotice = (TextView) mRootview
				.findViewById(R.id.tvBargainbuyNotice);
		mRlBargainItemArea = (RelativeLayout) mRootview
				.findViewById(R.id.rlBargainItemArea);
		mRlBargainItemArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GameItemDetailActvity.class);
				intent.putExtra("ItemTO", mItemTo);
				intent.putExtra("gameId", mItemTo.gameId);
				intent.putExtra("title", mItemTo.title);
				mContext.startActivity(intent);
			}
		});

		// check() returns null for every rejected offer, so only a validated price is passed to
		// step 4 with FROM_BARGAIN true. finish() removes this screen so Back from step 4 does not
		// return here.
		mBtBargainSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String payPrice = check();
				if (!TextUtils.isEmpty(payPrice)) {
					Intent intent = new Intent(mContext,
							ItemBuyStep4Activity.class);
					intent.putExtra("KEY_ITEM_TO", mItemTo);
					intent.putExtra("FROM_BARGAIN", true);
					intent.putExtra("payPrice", payPrice);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * 
	 * 校验 议价范围， 余额是否足够
	 * 
	 * @return 合法的议价，不合法时为 null
	 */
	private String check() {

		String payPrice = mEtBargain.getText().toString();

		if (TextUtils.isEmpty(payPrice)) {
			Toast.makeText(mContext, "议价不能为空", Toast.LENGTH_SHORT).show();
			payPrice = null;
		} else {
			try {
				// Only whole numbers pass: "90.5" makes parseInt throw and falls to the catch. If
				// the range has not arrived yet, parsing the null bounds throws the same way.
				int price = Integer.parseInt(payPrice);
				// Both bounds are inclusive: with a 50-100 range, 50 and 100 pass while 49 and 101
				// are rejected.
				if (price < Integer.parseInt(minPrice)
						|| price > Integer.parseInt(maxPrice)) {
					Toast.makeText(mContext, "议价超出范围", Toast.LENGTH_SHORT).show();
					payPrice = null;
				} else {

					double availBalance = Double.parseDouble(mAvailBalance);

					// The balance is parsed as a double, so a balance of 80.5 rejects an offer of
					// 90 but accepts 80.
					if (availBalance < price) {
						Toast.makeText(mContext, "余额不足，请充值后再试", Toast.LENGTH_SHORT).show();
						payPrice = null;
					}

				}

			} catch (Exception e) {
				// Any parse failure of the offer, the bounds or the balance is reported as an
				// invalid amount, and null is returned.
				Toast.makeText(mContext, "输入的金额不合法", Toast.LENGTH_SHORT).show();
				payPrice = null;
			}
		}

		return payPrice;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// Titles the bar and routes its back button through onBackPressed, which here only
		// finishes.
		getNavigationBarWidget().setCustomStyle("商品议价",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ItemBargainActivity.this.onBackPressed();
					}
				});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
