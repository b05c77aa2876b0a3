/*
 * Validates the registration form, posts it, and on success calls login, which stores the session:
 * token, user id, user name, the encoded password marked as remembered, and the auto-login time in
 * PreferenceUtil, plus the static flags on JaltenorApp. login then records the login in DataStore,
 * starts the message check, sends a check-in intent to DmcsService, and opens HomeActivity. Form
 * errors stop before any request with a toast.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.db.DataStore;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RegistResultTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a new account (user name, password, optional phone). A successful registration logs the
 * new user in as LoginActivity2 does, with the password remembered, and opens the home screen.
 */
public class RegisterStep1Activity extends BaseActivity {
	private Context mContext;
	private View mRootView;
	private EditText mEtName, mEtPw, mEtPhone;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.register_step1_activity, null);
		mEtName = (EditText) mRootView.findViewById(R.id.etRegisterName);
		mEtPw = (EditText) mRootView.findViewById(R.id.etRegisterPw);
		mEtPhone = (EditText) mRootView.findViewById(R.id.etRegisterPhone);
		mRootView.findViewById(R.id.btRegisterSubmit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		return mRootView;
	}

	private void register() {
		// The name is trimmed but the password is not, so spaces in a password are kept and count
		// toward its length.
		final String name = mEtName.getText().toString().trim();
		final String pw = mEtPw.getText().toString();
		String phone = mEtPhone.getText().toString();
		// Checks run in order and the first failure stops registration. Example: password "abc"
		// has 3 characters and fails the 4-character minimum.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(pw)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (pw.length() < 4) {
			Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isNotEmpty(phone) && phone.length() < 11) {
			Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("pwd", pw);
		// Sent even when empty.
		params.put("phoneNum", phone);
		DetailModelUtil.getData(UriHelper.getRegisterUri(), params,
				new AbstractDataCallback<RegistResultTO>(null, mContext) {
					@Override
					public void onSuccess(RegistResultTO t) {
						if (t.resultCode == 200) {
							Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
							login(t, name, pw);
						} else {
							// The server's message is shown as is.
							Toast.makeText(mContext, t.resultMsg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						// The base handling runs first, then the registration-specific toast.
						super.onError(throwable);
						Toast.makeText(mContext, "对不起，注册失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** The login state of LoginActivity2's success branch. */
	private void login(RegistResultTO t, String name, String pw) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		// The token goes both to preferences and to the static JaltenorApp.token.
		preferenceUtil.saveString("TOKEN", t.token);
		JaltenorApp.token = t.token;
		JaltenorApp.get().uid = t.userId;
		preferenceUtil.saveLong("APPUID", t.userId);
		DataStore.getInstance(mContext).logLogin(t.userId, name, TextUtils.encode(pw), t.nickname,
				System.currentTimeMillis());
		preferenceUtil.saveString("USERNAME", name);
		// Keys are prefixed with the user name, so each name keeps its own remembered-password
		// flag and encoded password.
		preferenceUtil.saveBoolean(name + "_IS_SAVE_PWD", true);
		preferenceUtil.saveString(name + "_PASSWORD", TextUtils.encode(pw));
		preferenceUtil.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
		JaltenorApp.isLogin = true;
		JaltenorApp.nickname = t.nickname;
		// Called after isLogin and nickname are set.
		JaltenorApp.get().startCheckNewMsg();
		Settings.getInstance(mContext).setString("secret", "1");
		// Explicit intent to DmcsService; the broadcast PendingIntent targets MessageReceiver, and
		// appUid carries the new user id as a string.
		Intent in = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN");
		in.setClassName(getApplicationContext(), DmcsService.class.getName());
		in.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		in.putExtra("appUid", String.valueOf(t.userId));
		startService(in);
		startActivity(new Intent(mContext, HomeActivity.class));
		// Finished so back from the home screen does not return to the filled form.
		finish();
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("注册账号", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
