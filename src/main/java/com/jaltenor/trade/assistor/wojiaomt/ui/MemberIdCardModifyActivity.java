/*
 * Lets a member add an ID card number. One button asks the server for a verification code and then
 * locks itself behind a countdown. The submit button checks the code and the number locally, then
 * sends both with the session token. A 200 reply opens MemberInfoActivity; any other reply shows
 * the server's message. countDown and onResume share mCountDownTimer and isFirstEnable, so at most
 * one countdown drives the code button at a time.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MemberIdCardModifyActivity extends BaseActivity {

	private Context mContext;
	private View mRootview;

	private TextView mTvCurNum;
	// 验证码
	private EditText mEtCkCode;
	private Button mBtCkCode;
	// 身份证号
	private EditText mEtIdCard;

	private Button mBtEnter;

	/**
	 * When true, the next tick must switch the code button to its grey, disabled look. Each
	 * onFinish sets it back to true. Both countdowns in this class read and write it.
	 */
	protected boolean isFirstEnable = true;
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = View.inflate(mContext, R.layout.member_idcard_modify_activity,
				null);

		initView();

		return mRootview;
	}

	private void initView() {

		mTvCurNum = (TextView) mRootview.findViewById(R.id.tvMemberIdCardCurNum);
		// The header line comes from the "safeNum" extra, which MemberInfoActivity fills with a
		// masked phone number.
		mTvCurNum.setText(getIntent().getStringExtra("safeNum"));

		// 验证码
		mEtCkCode = (EditText) mRootview.findViewById(R.id.etMemberIdCardCkCode);
		mBtCkCode = (Button) mRootview.findViewById(R.id.btMemberIdCardCkCode);
		// 身份证号
		mEtIdCard = (EditText) mRootview.findViewById(R.id.etMemberIdCard);

		mBtEnter = (Button) mRootview.findViewById(R.id.btMemberIdCardEnter);

		mBtCkCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();

				params.put("token", JaltenorApp.token);
				// The type value "76" matches the Type76 names in TimerManager, which onResume and
				// countDown use.
				params.put("type", "76");

				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params,
						new AbstractDataCallback<JSONObject>(null, mContext) {

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int resultCode, String resultMsg) {
								// The countdown starts only on a 200 reply. Any other code leaves
								// the button enabled, and nothing is shown here.
								if (resultCode == 200) {
									countDown();
								}
							}

							@Override
							public void onSuccess(JSONObject t) {
							}
						});

			}
		});

		mBtEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check() shows its own toast on failure, so a failed check needs no other
				// handling here.
				if (check()) {
					Map<String, String> params = new HashMap<String, String>();

					params.put("token", JaltenorApp.token);
					// The number is sent as typed, so a lowercase final x is not changed to upper
					// case.
					params.put("idCardNo", mEtIdCard.getText().toString());
					params.put("checkCode", mEtCkCode.getText().toString());

					DetailModelUtil.getData(UriHelper.getSetIdCardNoUri(), params,
							new AbstractDataCallback<JSONObject>(null, mContext) {

								@Override
								public void onSuccess(JSONObject t) {

								}

								@Override
								public void onSucess4JSONObject(JSONObject t,
										int resultCode, String resultMsg) {
									if (resultCode == 200) {
										Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(mContext,
												MemberInfoActivity.class);
										// MemberInfoActivity is started on top, and this screen is
										// not finished.
										startActivity(intent);
									} else {
										Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});

				}

			}
		});

	}

	/**
	 * The code is checked first, then the ID number, and checking stops at the first failure, so
	 * only one toast appears. The pattern needs 6+4+2+2+3 digits and then a digit, X or x, which
	 * is exactly 18 characters. Input shorter than that is caught by the length check; longer
	 * input passes it but fails the pattern. For example, "123456789012345678" passes, while a
	 * 19-digit string gets "身份证号不合法".
	 */
	protected boolean check() {
		boolean result = false;

		String input = mEtCkCode.getText().toString();
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			input = mEtIdCard.getText().toString();
			if (TextUtils.isEmpty(input)) {
				Toast.makeText(mContext, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			} else if (input.length() < 18) {
				Toast.makeText(mContext, "身份证号不能小于18位", Toast.LENGTH_SHORT).show();
			} else {
				boolean isMatche = Pattern
						.matches(
								"^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X|x)$",
								input);
				if (!isMatche) {
					Toast.makeText(mContext, "身份证号不合法", Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}

			}

		}
		return result;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// The title bar's back action goes through onBackPressed, so it also opens
		// MemberInfoActivity.
		getNavigationBarWidget().setCustomStyle("添加身份证号",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MemberIdCardModifyActivity.this.onBackPressed();

					}
				});

		// 继续未结束的验证码倒计时
		if (TimerManager.timeml4Type76 != 0) {
			// Any countdown still running is cancelled first, so two timers never write to the
			// same button.
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			// The value from TimerManager is the duration and ticks come every 1020 ms. The label
			// shows whole seconds, since millisUntilFinished / 1000 is truncated.
			mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type76, 1020) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtCkCode.setEnabled(false);
						// Only this path shrinks the text to 13; onFinish sets it back to 14.
						mBtCkCode.setTextSize(13);
						mBtCkCode
								.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					// For example, 59500 ms left shows "59秒后可重发".
					mBtCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");

				}

				@Override
				public void onFinish() {

					isFirstEnable = true;
					mBtCkCode.setTextSize(14);
					mBtCkCode.setText(R.string.getCheckNum);
					mBtCkCode.setEnabled(true);
					mBtCkCode
							.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtCkCode.setTextColor(Color.WHITE);
				}
			}.start();
		}

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back opens MemberInfoActivity instead of just closing this
		// screen.
		Intent intent = new Intent(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * The button is disabled at once, before the first tick, so a second tap cannot send another
	 * request in that gap.
	 */
	private void countDown() {
		mBtCkCode.setEnabled(false);

		// The TimerManager timer is started alongside the local one; onResume later reads
		// TimerManager.timeml4Type76.
		TimerManager.getTimer4Type76().start();

		// A second code reply may come before this countdown ends; only one drives the button.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// 120000 ms is two minutes; the first tick shows about "119秒后可重发".
		mCountDownTimer = new CountDownTimer(120000, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (isFirstEnable) {
					mBtCkCode.setEnabled(false);
					mBtCkCode
							.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");

			}

			@Override
			public void onFinish() {

				isFirstEnable = true;
				mBtCkCode.setTextSize(14);
				mBtCkCode.setText(R.string.getCheckNum);
				mBtCkCode.setEnabled(true);
				mBtCkCode
						.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtCkCode.setTextColor(Color.WHITE);

			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from reaching the button after the activity is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

}
