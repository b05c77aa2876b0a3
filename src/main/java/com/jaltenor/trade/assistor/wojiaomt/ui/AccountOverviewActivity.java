/*
 * Builds a scrolling column of MemberInfoItem rows. Each row's index is stored as its view tag and
 * selects both its title in TITLES and its target screen in TARGETS, so the two arrays must keep
 * the same order. Each onResume refetches the account data. A success with resultCode 200 is
 * stored in mAccount and fills the first five rows' descriptions. onClick reads mAccount for the
 * rows that pass extras, which is why those rows wait for it.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AccountTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MemberInfoItem;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

/**
 * 我的账户: balances, points and credit from the account data, and the entries to the member
 * screens. The first five rows need the account data and do nothing until it has arrived.
 */
public class AccountOverviewActivity extends BaseActivity implements OnClickListener {
	/**
	 * Indexes 0 to 4 are the data-backed rows that onClick guards; inserting a title before them
	 * shifts every guard and extra below.
	 */
	private static final String[] TITLES = { "可用余额", "冻结资金", "我的积分", "买家信用", "卖家信用", "个人资料",
			"资料修改", "设置手机", "我的商品", "我的议价", "我的收藏", "我的代金券", "设置" };
	private static final Class<?>[] TARGETS = { BalanceHistoryActivity2.class, BalanceHistoryActivity2.class,
			ScoreHistoryActivity.class, WebviewActivity.class, WebviewActivity.class, ProfileActivity.class,
			MemberInfoActivity.class, MemberBindPhoneActivity.class, MyGoodsActivity.class,
			MemberBargainActivity.class, MemberFavorActivity.class, MemberCouponActvity.class, SettingActivity.class };

	private Context mContext;
	/**
	 * Sized from TITLES, so TARGETS must have at least as many entries, or a click on the extra
	 * row throws ArrayIndexOutOfBoundsException.
	 */
	private MemberInfoItem[] mRows = new MemberInfoItem[TITLES.length];
	private AccountTO mAccount;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		ScrollView scrollView = new ScrollView(mContext);
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		for (int i = 0; i < TITLES.length; i++) {
			mRows[i] = new MemberInfoItem(mContext, TITLES[i], "");
			// The tag is the row's index, which onClick reads back as an Integer.
			mRows[i].setTag(i);
			mRows[i].setOnClickListener(this);
			list.addView(mRows[i]);
		}
		return scrollView;
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		// For example, tapping 可用余额 (index 0) before the first response arrives does nothing,
		// while 个人资料 (index 5) opens at once.
		if (i < 5 && mAccount == null) {
			return;
		}
		Intent intent = new Intent(mContext, TARGETS[i]);
		// Indexes 0 and 1 both open BalanceHistoryActivity2 with both balances; the tab extra is
		// true only for index 0.
		if (i < 2) {
			intent.putExtra("availBalance", mAccount.availBalance);
			intent.putExtra("unavailBalance", mAccount.unavailBalance);
			intent.putExtra("tab", i == 0);
		} else if (i == 3 || i == 4) {
			// WebviewActivity goes back to this screen for this title
			intent.putExtra("title", "信用等级");
			// Index 3 passes the buyer credit URL and index 4 the seller one.
			intent.putExtra("url", i == 3 ? mAccount.buyerCreditUrl : mAccount.salerCreditUrl);
		}
		startActivity(intent);
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity each time it comes back to the front.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("我的账户", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Balances change with every purchase, so they are fetched on each resume.
		DetailModelUtil.getData(UriHelper.getAccountUri(), null, new AbstractDataCallback<AccountTO>(null, mContext) {
			@Override
			public void onSuccess(AccountTO t) {
				// A non-200 answer leaves mAccount and the rows from any earlier success in place.
				if (t.resultCode != 200) {
					Toast.makeText(mContext, "账户信息获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before the rows are filled, so any click after this point finds the data.
				mAccount = t;
				mRows[0].setDiscription("￥" + t.availBalance);
				mRows[1].setDiscription("￥" + t.unavailBalance);
				mRows[2].setDiscription(t.score);
				mRows[3].setDiscription(t.buyerCreditTitle + "：" + t.buyerCreditPoint);
				mRows[4].setDiscription(t.salerCreditTitle + "：" + t.salerCreditPoint);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always starts HomeActivity rather than returning to the previous screen; this
		// activity is not finished here.
		startActivity(new Intent(mContext, HomeActivity.class));
	}
}
