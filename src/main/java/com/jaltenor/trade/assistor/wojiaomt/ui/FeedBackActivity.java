/*
 * Sends the user's feedback. The submit button trims the text, refuses it when empty, and posts
 * the token and content to the feedback URI. On code 200 it thanks the user and leaves through
 * onBackPressed, which is overridden to open SettingActivity, so the title back button, the system
 * back key and a successful submit all lead to the settings screen.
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
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈: sends the text with the token to the feedback URI (the params of TextUtil.feedback) and
 * returns to the settings once the server has taken it.
 */
public class FeedBackActivity extends BaseActivity {
	private Context mContext;
	private EditText mEtFeedBack;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		View rootView = View.inflate(mContext, R.layout.feed_back_activity, null);
		mEtFeedBack = (EditText) rootView.findViewById(R.id.etFeedBack);
		rootView.findViewById(R.id.btFeedBackSubmit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so text made only of spaces counts as empty.
				String content = mEtFeedBack.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", UriHelper.getToken());
				params.put("content", content);
				DetailModelUtil.getData(UriHelper.getFeedBackUri(), params,
						new AbstractDataCallback<JSONObject>(null, mContext) {
							@Override
							public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
								// Only 200 counts as taken. Otherwise the server's message, or
								// "提交失败" when it is empty, is shown and the text stays for another
								// try.
								if (resultCode == 200) {
									Toast.makeText(mContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
									// This opens SettingActivity through the override below;
									// finish then closes this screen as well.
									onBackPressed();
									finish();
								} else {
									Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "提交失败" : resultMsg,
											Toast.LENGTH_SHORT).show();
								}
							}

							// The result is handled in onSucess4JSONObject, which gets the code
							// and message, so this stays empty.
							@Override
							public void onSuccess(JSONObject t) {
							}
						});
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
		getNavigationBarWidget().setCustomStyle("意见反馈", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// No super call, so back never just closes this screen; it always starts SettingActivity.
		startActivity(new Intent(mContext, SettingActivity.class));
	}
}
