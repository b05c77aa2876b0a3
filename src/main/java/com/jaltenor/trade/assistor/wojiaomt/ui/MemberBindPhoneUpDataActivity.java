/*
 * Reuses MemberBindNoPhoneActivity's flow unchanged and overrides only onResume, so that after the
 * parent's setup the navigation bar reads 换绑手机 and its back button calls onBackPressed.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 换绑手机: the member moves the binding to a new number. It is the binding flow of
 * MemberBindNoPhoneActivity (a check code to the new number, then the code), which on the server
 * replaces the bound number; only the title differs.
 */
public class MemberBindPhoneUpDataActivity extends MemberBindNoPhoneActivity {

	@Override
	protected void onResume() {
		super.onResume();
		getNavigationBarWidget().setCustomStyle("换绑手机", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
