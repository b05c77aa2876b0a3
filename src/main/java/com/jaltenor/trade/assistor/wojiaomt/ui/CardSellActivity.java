/*
 * Builds a row of three tab labels over one scrolling body. showTab keeps one page per tab in
 * mPages, creating it on first use and only toggling visibility after that. Tab 0 is a
 * MobileFeeSellView and tab 1 a CardSellView. Tab 2 is built here: it fetches face prices, then
 * lays them out as a grid whose chosen index, mQQIndex, feeds dealBuyQQ. A purchase asks for the
 * pay password in a dialog before sending the params. A contact picked on tab 0 comes back through
 * onActivityResult.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FacePriceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.QQCardTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.CardSellView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MobileFeeSellView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Phone top-up, cards and Q coins in three tabs; the int extra flag picks the first one shown:
 * 0 the phone top-up, 3 the Q coins, any other value the cards.
 */
public class CardSellActivity extends BaseActivity {

	private static final String[] TABS = { "话费直充", "购买充值卡", "购买Q币" };
	private Context mContext;
	private LinearLayout mBody;
	/**
	 * Indexes 0 to 2 of mTabViews, mPages and TABS refer to the same tab.
	 */
	private TextView[] mTabViews = new TextView[3];
	private View[] mPages = new View[3];
	/**
	 * The tab last shown; onResume uses it to pick the navigation bar title.
	 */
	private int mTab;
	/**
	 * Kept in its own field because onActivityResult must reach tab 0's number field; null until
	 * tab 0 has been shown.
	 */
	private MobileFeeSellView mobileFeeSellView;

	// Q币
	private EditText mQQInput;
	private TextView mQQAmount;
	private LinearLayout mQQPrices;
	private List<FacePriceDetialTO> mFacePrices;
	/**
	 * -1 means no face price is picked yet, and dealBuyQQ refuses to buy in that state.
	 */
	private int mQQIndex = -1;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		for (int i = 0; i < 3; i++) {
			final int tab = i;
			mTabViews[i] = new TextView(this);
			mTabViews[i].setText(TABS[i]);
			mTabViews[i].setGravity(Gravity.CENTER);
			mTabViews[i].setTextSize(ZoomUtil.getTextSize(24));
			mTabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			// Zero width with weight 1 gives each tab a third of the row.
			tabs.addView(mTabViews[i], new LinearLayout.LayoutParams(0, ZoomUtil.getIntForScalY(70), 1));
		}
		root.addView(tabs);
		ScrollView scroll = new ScrollView(this);
		mBody = new LinearLayout(this);
		mBody.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mBody);
		root.addView(scroll);
		// The default of 1 lands on the cards tab when the extra is missing.
		int flag = getIntent().getIntExtra("flag", 1);
		// For example, flag 0 shows tab 0 and flag 3 shows tab 2; 1, 2 or any other value shows
		// tab 1.
		showTab(flag == 0 ? 0 : flag == 3 ? 2 : 1);
		return root;
	}

	/** Each page is built, and so loads its data, the first time its tab is shown. */
	private void showTab(int tab) {
		mTab = tab;
		if (mPages[tab] == null) {
			// Only the chosen tab's page is created, so the other pages, and the requests they
			// make, wait until their tab is first shown.
			mPages[tab] = tab == 0 ? (mobileFeeSellView = new MobileFeeSellView(this)) : tab == 1 ? new CardSellView(this) : createQQView();
			// Pages are appended in the order they are first shown, not by tab index; visibility,
			// not position, decides which one is on screen.
			mBody.addView(mPages[tab]);
		}
		for (int i = 0; i < 3; i++) {
			if (mPages[i] != null) {
				mPages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			}
			mTabViews[i].setBackgroundResource(i == tab ? R.drawable.card_sell_selected_bg : R.drawable.textview_border);
		}
		// The title tracks the tab so that switching tabs also renames the bar.
		getNavigationBarWidget().setDynamicSettingTitle(TABS[tab]);
	}

	private View createQQView() {
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		int pad = ZoomUtil.getIntForScalX(15);
		view.setPadding(pad, pad, pad, pad);
		mQQInput = new EditText(this);
		mQQInput.setHint("请输入充值的QQ号码");
		mQQInput.setSingleLine();
		// Number keyboard; the length is checked later in dealBuyQQ.
		mQQInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		view.addView(mQQInput);
		mQQPrices = new LinearLayout(this);
		mQQPrices.setOrientation(LinearLayout.VERTICAL);
		view.addView(mQQPrices);
		mQQAmount = new TextView(this);
		mQQAmount.setText(getString(R.string.Card_Sell_Actual_Amount) + getString(R.string.Card_Sell_Actual_Amount_Choice));
		view.addView(mQQAmount);
		Button buy = new Button(this);
		buy.setText("购买");
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealBuyQQ();
			}
		});
		view.addView(buy);
		final TextView notice = new TextView(this);
		view.addView(notice);
		// Prices load asynchronously; until they arrive the grid is empty and no index can be
		// chosen.
		DetailModelUtil.getData(UriHelper.getQQCardUri(), null, new AbstractDataCallback<QQCardTO>(null, mContext) {
			@Override
			public void onSuccess(QQCardTO t) {
				if (t.resultCode == 200) {
					mFacePrices = t.facePrices;
					// notice is rendered as HTML.
					notice.setText(Html.fromHtml(t.notice));
					// Called only after mFacePrices is set, since initQQPrices reads it.
					initQQPrices();
				} else {
					Toast.makeText(mContext, "获取Q币面额失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	/** The face prices in rows of three, as CardSellView shows a card's. */
	private void initQQPrices() {
		LinearLayout row = null;
		for (int i = 0; i < mFacePrices.size(); i++) {
			// A new row starts at every third price. For example, 7 prices give rows of 3, 3 and
			// 1, and the price at index 5 sits in row 1, column 2.
			if (i % 3 == 0) {
				row = new LinearLayout(this);
				// A weight sum of 3 keeps each cell a third wide, even in a short last row.
				row.setWeightSum(3);
				mQQPrices.addView(row);
			}
			final int index = i;
			TextView cell = new TextView(this);
			cell.setText(mFacePrices.get(i).facePrice + "Q币");
			cell.setGravity(Gravity.CENTER);
			cell.setBackgroundResource(R.drawable.textview_border);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQQIndex = index;
					// Finds each cell again by row j/3 and column j%3, which relies on
					// initQQPrices having laid the grid out in that order.
					for (int j = 0; j < mFacePrices.size(); j++) {
						((LinearLayout) mQQPrices.getChildAt(j / 3)).getChildAt(j % 3)
								.setBackgroundResource(j == index ? R.drawable.card_sell_selected_bg : R.drawable.textview_border);
					}
					// Shows the realPrice charged for the picked face value.
					mQQAmount.setText(getString(R.string.Card_Sell_Actual_Amount) + mFacePrices.get(index).realPrice + "元");
				}
			});
			int m = ZoomUtil.getIntForScalX(5);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ZoomUtil.getIntForScalY(70), 1);
			lp.setMargins(m, m, m, m);
			row.addView(cell, lp);
		}
	}

	private void dealBuyQQ() {
		final String qq = mQQInput.getText().toString().trim();
		// Fewer than five characters are rejected; there is no upper bound.
		if (qq.length() < 5) {
			Toast.makeText(mContext, "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mQQIndex == -1) {
			Toast.makeText(mContext, "请选择需要充值的面额", Toast.LENGTH_SHORT).show();
			return;
		}
		// mQQIndex is only set from a grid cell, and a cell exists only for a loaded price, so the
		// lookup is in range.
		final FacePriceDetialTO price = mFacePrices.get(mQQIndex);
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
		payPasswordInput.getNoticeTextView().setText("您购买的商品为：" + price.facePrice + "Q币，充值QQ：" + qq + "\n实际售价：" + price.realPrice + "元");
		DialogHelper.showInputPwConfirmDialog(payPasswordInput, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pw = payPasswordInput.getInput();
				// With an empty password nothing is sent.
				if (TextUtils.isEmpty(pw)) {
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", JaltenorApp.token);
				params.put("qq", qq);
				params.put("facePrice", price.facePrice);
				params.put("repositoryId", price.repositoryId);
				params.put("pwd", pw);
				DetailModelUtil.getData(UriHelper.getBuyQQCardUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
						DialogHelper.dissmisslogoutConfirmDialog(mContext, payPasswordInput.getConatentEdit());
						Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
						if (resultCode == 200) {
							startActivity(new Intent(mContext, MyGoodsActivity.class));
						}
					}
				});
			}
		});
	}

	/**
	 * The contact picked for MobileFeeSellView (request DataKinds_Phone) fills its number field; that
	 * result never reaches BaseActivity, whose RESULT_OK handling logs the user out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != MobileFeeSellView.DataKinds_Phone) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A cancelled pick, missing data, or a tab 0 page never built ends here without a message.
		if (resultCode != RESULT_OK || data == null || data.getData() == null || mobileFeeSellView == null) {
			return;
		}
		// The picked Uri's last path segment is used as CONTACT_ID to look up phone numbers; only
		// the first row is read.
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
				new String[] { data.getData().getLastPathSegment() }, null);
		if (c == null) {
			return;
		}
		if (c.moveToFirst()) {
			// digits only, the last 11 of them, so "+86 138-0013-8000" gives 13800138000
			String number = c.getString(0).replaceAll("\\D", "");
			mobileFeeSellView.getActivitymEditNumber().setText(number.length() > 11 ? number.substring(number.length() - 11) : number);
		} else {
			Toast.makeText(mContext, "该联系人没有电话号码", Toast.LENGTH_SHORT).show();
		}
		// Closed on both branches once the first row has been read or found missing.
		c.close();
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// The bar title follows mTab, so coming back shows the tab that was last picked.
		getNavigationBarWidget().setCustomStyle(TABS[mTab], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When opened from anywhere but home (fromHome false or missing), back starts HomeActivity
		// first; either way this screen finishes.
		if (!getIntent().getBooleanExtra("fromHome", false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
