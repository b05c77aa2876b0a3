/*
 * Fetches the member's info and sets up a single button depending on whether a phone is bound.
 * With no phone, the button reads "绑定" and opens MemberBindNoPhoneActivity. With a phone, the
 * masked number is shown and the button reads "换绑手机", opening MemberBindPhoneUpDataActivity. The
 * root view is returned before the response arrives, so the text and click handling are set only
 * later in the callback.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * 绑定手机第一种状态
 *
 */
public class MemberBindPhoneActivity extends BaseActivity {
	private Context mContext;
	private RelativeLayout mRootview;
	private TextView mBindPhoneTitle;
	private Button mBindPhoneSubmit;


	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = (RelativeLayout) View.inflate(mContext,
				R.layout.bind_phone_activity, null);
		// The member request is sent with null parameters; until it returns, the title and button
		// show the layout's defaults and have no click listener.
		DetailModelUtil.getData(UriHelper.getMemberUri(), null,
				new AbstractDataCallback<MemberInfoTO>(null, mContext) {
					@Override
					public void onSuccess(MemberInfoTO t) {
						// Views are looked up here, just before use, because initView is only
						// called from this callback.
						initView();
						if (TextUtils.isEmpty(t.phoneNum)) {
							mBindPhoneTitle.setText("当前没有绑定手机");
							mBindPhoneSubmit.setText("绑定");
							mBindPhoneSubmit
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													mContext,
													MemberBindNoPhoneActivity.class);
											startActivity(intent);
										}
									});
						} else {
							// Masks the number as its first three characters, seven stars, then
							// everything from index 10 on, e.g. 13812345678 becomes 138*******8.
							mBindPhoneTitle.setText("当前已绑定的手机："
									+ t.phoneNum.substring(0, 3)
									+ "*******"
									+ t.phoneNum.substring(10)
									+ "，如您更换了号码请：");
							mBindPhoneSubmit.setText("换绑手机");
							mBindPhoneSubmit
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													mContext,
													MemberBindPhoneUpDataActivity.class);
											startActivity(intent);
										}
									});
						}
					}

				});
		return mRootview;
	}
	
	private void initView() {
		mBindPhoneTitle = (TextView) mRootview.findViewById(R.id.bindPhoneTitle);
		mBindPhoneSubmit = (Button) mRootview.findViewById(R.id.bindPhoneSubmit);		
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("设置手机", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back opens AccountOverviewActivity with an explicit intent instead of the default back
		// handling.
		Intent intent = new Intent(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}

}
