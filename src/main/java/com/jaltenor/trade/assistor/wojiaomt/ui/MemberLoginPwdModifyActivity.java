/*
 * Lets a member change the login password. A SlipButton toggles whether the new password is shown
 * in plain text. The submit button checks both fields locally, then sends the old and new password
 * with the session token. A 200 reply shows success and opens MemberInfoActivity; any other reply
 * shows the server's message. Back also goes to MemberInfoActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberLoginPwdModifyActivity extends BaseActivity {
	private Context mContext;
	private EditText mEtOldPwInput;
	private EditText mEtNewPwInput;
	private Button mModifyLoginPwSubmit;
	private View mView;
	private SlipButton mSlipswitchNewPw;

	@Override
	protected View getMainViewInOnCreateMethod() {

		// The base method is called, but its result is dropped; this method returns the layout it
		// inflates itself.
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mView = View.inflate(mContext,
				R.layout.member_loginpwd_modify_activity, null);

		// initView looks its children up in mView, so the layout must be inflated before this
		// call.
		initView();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("修改登录密码",
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						MemberLoginPwdModifyActivity.this.onBackPressed();
					}
				});

	}

	private void initView() {

		mEtOldPwInput = (EditText) mView
				.findViewById(R.id.etUpDataOldPwInput);
		mEtNewPwInput = (EditText) mView
				.findViewById(R.id.etUpDataLoginPwNewInput);

		mSlipswitchNewPw = (SlipButton) mView
				.findViewById(R.id.slipswitchNewPw);
		// 设置监听事件，实现开关功能
		mSlipswitchNewPw.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// Only the new-password field changes: true shows plain text, false masks it
				// again. The old-password field keeps its masking.
				if (CheckState) {
					mEtNewPwInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mEtNewPwInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}

		});

		mModifyLoginPwSubmit = (Button) mView
				.findViewById(R.id.UpDataLoginPwNewSumbit);
		mModifyLoginPwSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPw shows its own toast on failure, so nothing is sent and nothing else is
				// needed here.
				if (checkPw()) {
					Map<String, String> params = new HashMap<String, String>();

					params.put("token", JaltenorApp.token);
					params.put("oldPwd", mEtOldPwInput.getText().toString());
					params.put("pwd", mEtNewPwInput.getText().toString());

					DetailModelUtil.getData(UriHelper.getSetLoginPwdUri(),
							params, new AbstractDataCallback<JSONObject>(
									null, mContext) {

								@Override
								public void onSuccess(JSONObject t) {

								}

								@Override
								public void onSucess4JSONObject(JSONObject t,
										int resultCode, String resultMsg) {

									if (resultCode == 200) {
										Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT)
												.show();

										Intent intent = new Intent(mContext,
												MemberInfoActivity.class);
										// mContext is this activity, so the screen starts on top
										// of it.
										mContext.startActivity(intent);
									} else {
										Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT)
												.show();
									}

								}
							});

				}
			}
		});
	}

	/**
	 * The old password is checked first, and the new one is read only if the old one passes. Both
	 * need at least 4 characters. For example, an old password of "abc" gets "密码位数不能小于4位", and the
	 * new field is not checked at all.
	 */
	protected boolean checkPw() {
		boolean result = false;

		String oldPw = null;
		String newPw = null;

		// 对原密码进行非空判断
		oldPw = mEtOldPwInput.getText().toString();

		if (TextUtils.isEmpty(oldPw)) {
			Toast.makeText(mContext, "旧密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (oldPw.length() < 4) {
			Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
		} else {

			// 对输入新密码进行非空判断
			newPw = mEtNewPwInput.getText().toString();
			if (TextUtils.isEmpty(newPw)) {
				Toast.makeText(mContext, "新密码不允许为空", Toast.LENGTH_SHORT).show();

			} else if (newPw.length() < 4) {

				Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();

			} else {
				result = true;
			}

		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back opens MemberInfoActivity instead of just closing this
		// screen.
		Intent intent = new Intent(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}
}
