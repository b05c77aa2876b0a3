/*
 * Two requests in sequence. The code button asks for an SMS code and, when that succeeds, locks
 * itself for a countdown. The confirm button checks the code and the new password, then sends both
 * with the token. The reply to the second request is handled by MemberPayPwdOldPwdView.done, as
 * for a change with the old password.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sets the pay password with an SMS code to the bound phone, as the fast-modify screen does: the
 * code is of type 77, and member/setInfo takes the code with the new payPwd.
 */
public class MemberPayPwdPhoneView extends MCLinearLayout {
	/**
	 * Kept as a field because countDown, which runs after the constructor, rewrites its text and
	 * enabled state.
	 */
	private final TextView mGetCode;

	public MemberPayPwdPhoneView(final Context context, String safeNum) {
		super(context);
		// safeNum is shown as given, above the code field.
		addText(safeNum, 18, Color.BLACK);
		final EditText code = addEdit("请输入短信验证码", false);
		mGetCode = addButton(context.getString(R.string.getCheckNum), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", JaltenorApp.token);
				params.put("type", "77");
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params,
						new AbstractDataCallback<JSONObject>(null, context) {
							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
								if (resultCode == 200) {
									// The countdown starts only after the server accepts the
									// request, so a failed send leaves the button usable.
									countDown();
								} else {
									Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
		final EditText pwd = addEdit("请输入新支付密码", true);
		addShowPwdSwitch(pwd);
		addButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code only has to be non-empty; the new password only has to be at least 4
				// characters long.
				if (TextUtils.isEmpty(code.getText().toString())) {
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (pwd.getText().length() < 4) {
					Toast.makeText(context, "支付密码不能小于4位", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					params.put("checkCode", code.getText().toString());
					params.put("payPwd", pwd.getText().toString());
					DetailModelUtil.getData(UriHelper.getSetInfoUri(), params, MemberPayPwdOldPwdView.done(context));
				}
			}
		});
	}

	/** The code button waits 120 s before another code can be asked for. */
	private void countDown() {
		mGetCode.setEnabled(false);
		// Ticks every second for 120 s while the button stays disabled.
		new CountDownTimer(120000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates: 45300 ms left shows 45秒后可重发.
				mGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				// Restores the label from the string resource that the button was created with.
				mGetCode.setText(R.string.getCheckNum);
				mGetCode.setEnabled(true);
			}
		}.start();
	}
}
