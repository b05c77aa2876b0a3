/*
 * Two masked fields, a show-password switch for the new one and a submit button that validates
 * locally before sending. done builds the response callback that MemberPayPwdPhoneView also uses,
 * so a change to it affects both ways of setting the pay password.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.MemberInfoActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the pay password with the old one (token, oldPwd, pwd), as the login password is
 * changed. Both need at least 4 characters.
 */
public class MemberPayPwdOldPwdView extends MCLinearLayout {

	public MemberPayPwdOldPwdView(final Context context) {
		super(context);
		final EditText oldPwd = addEdit("请输入原支付密码", true);
		final EditText newPwd = addEdit("请输入新支付密码", true);
		// Only the new password gets the switch; the old one stays masked.
		addShowPwdSwitch(newPwd);
		addButton("确认修改", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldText = oldPwd.getText().toString(), newText = newPwd.getText().toString();
				// The checks run in order and stop at the first failure, empty before short, so
				// only one toast is shown.
				if (TextUtils.isEmpty(oldText) || TextUtils.isEmpty(newText)) {
					Toast.makeText(context, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (oldText.length() < 4 || newText.length() < 4) {
					Toast.makeText(context, "支付密码不能小于4位", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					// The static token is read at click time, so the request carries whatever
					// session is current then.
					params.put("token", JaltenorApp.token);
					params.put("oldPwd", oldText);
					params.put("pwd", newText);
					// The reply is handled by the callback from done, not here.
					DetailModelUtil.getData(UriHelper.getSetPayPwdUri(), params, done(context));
				}
			}
		});
	}

	/** On 200 says "设置成功" and opens the member data; otherwise shows the server's message. */
	static AbstractDataCallback<JSONObject> done(final Context context) {
		return new AbstractDataCallback<JSONObject>(null, context) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
					// The same context shows the toast and starts the activity, so it must be able
					// to do both.
					context.startActivity(new Intent(context, MemberInfoActivity.class));
				} else {
					Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
