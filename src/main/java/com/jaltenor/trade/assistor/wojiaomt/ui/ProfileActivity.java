/*
 * Shows the member's profile as eight read-only rows, built once when the activity is created and
 * refilled from the profile request on every resume. The rows follow TITLES, and onSuccess writes
 * a values array of the same length by the same index, so the two lists must stay in the same
 * order. Only the last row gets an arrow and a click handler. Back always opens
 * AccountOverviewActivity.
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
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MemberInfoItem;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * 个人资料: the member's personal data; only the mailing address row can be tapped, and it opens
 * AddressActivity.
 */
public class ProfileActivity extends BaseActivity {
	private static final String[] TITLES = { "昵称", "真实姓名", "手机号码", "电子邮箱", "QQ", "密保问题", "身份证照片",
			"邮寄地址" };

	private Context mContext;
	/**
	 * Sized from TITLES so each title has a row; onSuccess indexes this array with its own values
	 * array, so a new title needs a value at the same position.
	 */
	private MemberInfoItem[] mRows = new MemberInfoItem[TITLES.length];

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		ScrollView scrollView = new ScrollView(mContext);
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		for (int i = 0; i < TITLES.length; i++) {
			mRows[i] = new MemberInfoItem(mContext, TITLES[i], "");
			mRows[i].setArrowVisibility(false);
			list.addView(mRows[i]);
		}
		// The mailing address is the last title, so its row is the last one; moving it in TITLES
		// would move the arrow and the click to a different row.
		MemberInfoItem address = mRows[TITLES.length - 1];
		address.setArrowVisibility(true);
		address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, AddressActivity.class));
			}
		});
		return scrollView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("个人资料", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Requested on every resume, not once, so the rows are refilled whenever the screen comes
		// back, for example from AddressActivity.
		DetailModelUtil.getData(UriHelper.getProfileUri(), null, new AbstractDataCallback<MemberTO>(null, mContext) {
			@Override
			public void onSuccess(MemberTO t) {
				if (t.resultCode != 200) {
					Toast.makeText(mContext, "个人资料获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// authIDCardStatus follows MemberInfoTO.idCardPicStatus: 2 means uploaded
				String[] values = { t.nickname, t.realname, t.phoneNum, t.email, t.qq, t.question,
						"2".equals(t.authIDCardStatus) ? "已上传" : "未上传", t.address };
				for (int i = 0; i < values.length; i++) {
					// Any empty value shows "未填写" instead of a blank row.
					mRows[i].setDiscription(TextUtils.isEmpty(values[i]) ? "未填写" : values[i]);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Starts AccountOverviewActivity without calling super or finish, so this activity is not
		// closed by back.
		startActivity(new Intent(mContext, AccountOverviewActivity.class));
	}
}
