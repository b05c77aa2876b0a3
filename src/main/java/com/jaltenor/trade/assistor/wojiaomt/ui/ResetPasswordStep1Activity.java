/*
 * Checks the phone number field locally and starts ResetPasswordStep2Activity with it in the
 * "phoneNum" extra; this screen makes no request itself.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * First reset step: asks for the phone number bound to the account and hands it to
 * ResetPasswordStep2Activity, which sends the check code to it.
 */
public class ResetPasswordStep1Activity extends BaseActivity {
	private Context mContext;
	private EditText mEtPhone;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		View rootView = View.inflate(mContext, R.layout.reset_password_step1_activity, null);
		mEtPhone = (EditText) rootView.findViewById(R.id.etResetPwPhone);
		rootView.findViewById(R.id.btResetPwNext).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not trimmed. Examples: empty text gives the first toast, ten characters the
				// second, and eleven or more go on, since only a minimum length is checked.
				String phoneNum = mEtPhone.getText().toString();
				if (TextUtils.isEmpty(phoneNum)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (phoneNum.length() < 11) {
					Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext, ResetPasswordStep2Activity.class);
					intent.putExtra("phoneNum", phoneNum);
					// This activity is not finished, so back from step two returns here with the
					// number still filled in.
					startActivity(intent);
				}
			}
		});
		return rootView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("找回密码", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
