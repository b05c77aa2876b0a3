/*
 * Checks an SMS code to bind this device to an account, then logs the user in. The extras supply
 * the phone number, password, uid and an optional target screen. The code button requests an SMS
 * and runs a 120-second countdown that keeps it disabled; onResume restarts a countdown from
 * TimerManager.timeml when that value is nonzero. Submit sends the code, the IMEI, the uid and the
 * password, and a 200 reply goes to isAcceptLogin. That method stores the token and user id, marks
 * the app logged in, starts the service check-in and opens the target screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindDeviceActivity extends BaseActivity {
	private String phoneNum;
	private String passWord;
	private String uid;
	View view;
	private EditText inputCkCode;
	private TextView getCkNum, tvPhoneNum;
	private Button submit;
	private Context mContext;
	/**
	 * True until the first tick of a countdown applies the disabled look; onFinish sets it back so
	 * the next countdown restyles the button. Both countdowns share it.
	 */
	protected boolean isFirstEnable = true;
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;
	/**
	 * Chooses the screen to open after success; null or an unrecognized name leads to
	 * HomeActivity.
	 */
	private String skipActivityName;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		phoneNum = getIntent().getStringExtra("phoneNum");
		passWord = getIntent().getStringExtra("passWord");
		uid = getIntent().getStringExtra("uid");
		skipActivityName = getIntent().getStringExtra("skipActivityName");
		// The layout must be inflated before initView, which looks up the widgets inside it.
		view = View.inflate(getApplicationContext(), R.layout.bind_device_activity, null);

		initView(view);
		setEvent();
		return view;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	/**
	 * Masks the phone number for display by keeping the first three characters and the last one.
	 * For example, "12345678901" gives j = 10, so indices 3 to 9 become stars and the result is
	 * "123*******1". A length of 4 or less is returned unchanged, and phoneNum must be non-null.
	 */
	private String getPwStyleNum() {
		char[] cArray = phoneNum.toCharArray();
		int j = phoneNum.toCharArray().length - 1;
		for (int i = 3; i < j; i++) {
			cArray[i] = '*';
		}
		return String.valueOf(cArray);
	}

	private void setEvent() {
		getCkNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 构造短信验证码请求参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("phoneNum", phoneNum);
				map.put("type", String.valueOf(73));
				Logger.w("BaseActivity", "参数" + map.toString());
				final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get()
						.getRequestQueue(), UriHelper.getSendCheckCodeUri(), JaltenorApp.get()
						.getApiContext(), map);
				model.addChangedListener(new ChangedListener() {

					@Override
					public void onError(Throwable ex) {
						Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG)
								.show();

						setLoadingBarVisibility(View.GONE);
					}

					@Override
					public void onChanged() {
						try {
							// JSONObject.optInt returns 0 when the key is missing, so a reply
							// without resultCode counts as a failure. Any exception, such as null
							// data, falls to the catch.
							int resultCode = model.getData().optInt("resultCode");
							if (resultCode != 200) {
								Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							// Only the error and catch paths hide the loading bar here.
							setLoadingBarVisibility(View.GONE);
							Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
				model.startLoad();

				// 设置组件不可用
				getCkNum.setEnabled(false);
				TimerManager.getTimer().start();
				// Runs for 120000 ms and ticks about every 1020 ms. Each tick shows whole seconds
				// left: 119500 ms floors to 119.
				mCountDownTimer = new CountDownTimer(120000, 1020) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isFirstEnable) {
							getCkNum.setEnabled(false);
							getCkNum.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
							getCkNum.setTextColor(Color.GRAY);
							isFirstEnable = false;
						}
						getCkNum.setText(millisUntilFinished / 1000 + "秒后可重发");
					}

					@Override
					public void onFinish() {
						// Restores the enabled state, text and style, and re-arms isFirstEnable
						// for the next countdown.
						isFirstEnable = true;
						getCkNum.setTextSize(14);
						getCkNum.setText(R.string.getCheckNum);
						getCkNum.setEnabled(true);
						getCkNum.setBackgroundResource(R.drawable.select_btn_red_bottom);
						getCkNum.setTextColor(Color.WHITE);
					}
				}.start();
			}
		});

		// 提交验证码验证
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String smsCode = inputCkCode.getText().toString();
				// An empty code stops here with a toast and sends no request.
				if (TextUtils.isEmpty(smsCode)) {
					Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// 设备Id请求参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("checkCode", smsCode);
					// The device is identified by the IMEI taken from the API context.
					map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
					map.put("uid", uid);
					map.put("pwd", passWord);
					Logger.w("BaseActivity", "bind device uid=" + uid);
					// 模型请求的数据对象,执行绑定设备ID
					final DetailModel<LoginTO> model = new DetailModel<LoginTO>(JaltenorApp.get()
							.getRequestQueue(), UriHelper.getBindDeviceId(), JaltenorApp.get()
							.getApiContext(), map);
					model.addChangedListener(new ChangedListener() {

						@Override
						public void onError(Throwable ex) {
							Toast.makeText(mContext, "校验码无效", Toast.LENGTH_LONG).show();
							setLoadingBarVisibility(View.GONE);
						}

						@Override
						public void onChanged() {
							try {
								LoginTO data = model.getData();
								// Only a 200 reply goes on to isAcceptLogin, which checks
								// resultCode again.
								if (data.resultCode == 200) {
									Toast.makeText(mContext, "短信验证中，请稍候  ", Toast.LENGTH_SHORT)
											.show();
									isAcceptLogin(data);
								} else {
									Toast.makeText(mContext, "校验码无效", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								setLoadingBarVisibility(View.GONE);
								Toast.makeText(mContext, "校验码无效", Toast.LENGTH_LONG).show();
							}
						}
					});
					model.startLoad();
				}
			}
		});
	}

	/**
	 * The preferences key under which isAcceptLogin stores the token.
	 */
	private String getTokenKey() {
		return "TOKEN";
	}

	private void isAcceptLogin(LoginTO login) {
		PreferenceUtil pre = PreferenceUtil.getInstance(this);
		if (login.resultCode == 200) {
			// 200成功，跳转进首页
			pre.saveString(getTokenKey(), login.token);
			JaltenorApp app = JaltenorApp.get();
			JaltenorApp.token = login.token;
			app.uid = login.userId;
			pre.saveLong("APPUID", app.uid);
			Toast.makeText(mContext, "验证成功  ", Toast.LENGTH_SHORT).show();
			JaltenorApp.isLogin = true;
			JaltenorApp.nickname = login.nickname;
			// Called only after the token, uid and login flag have been set.
			app.startCheckNewMsg();
			Settings settings = Settings.getInstance(mContext);
			settings.setString("secret", "1");
			// 启动dmcs登录
			Intent mcsIntent = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN");
			mcsIntent.setClassName(mContext.getApplicationContext(), DmcsService.class.getName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE);
			mcsIntent.putExtra("app", pendingIntent);
			mcsIntent.putExtra("appUid", String.valueOf(login.userId));
			startService(mcsIntent);
			Intent intent = new Intent();
			Logger.w("BaseActivity", "绑定的手机号" + login.phoneNum);
			// Maps skipActivityName to the next screen: "IM_ACTIVITY" opens IMActivity,
			// "MESSAGE_LIST_ACTIVITY" opens MessageListActivity, and anything else opens
			// HomeActivity.
			if (skipActivityName == null) {
				intent.setClass(mContext, HomeActivity.class);
			} else if (skipActivityName.equals("IM_ACTIVITY")) {
				intent.setClass(mContext, IMActivity.class);
			} else if (skipActivityName.equals("MESSAGE_LIST_ACTIVITY")) {
				intent.setClass(mContext, MessageListActivity.class);
			} else {
				intent.setClass(mContext, HomeActivity.class);
			}
			// The next screen is started without finishing this activity.
			startActivity(intent);
			setLoadingBarVisibility(View.GONE);
		} else {
			// 失败提示用户
			Toast.makeText(mContext, "验证失败", Toast.LENGTH_SHORT).show();
			setLoadingBarVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		inputCkCode = (EditText) view.findViewById(R.id.et_BD_inputCkCode);
		getCkNum = (TextView) view.findViewById(R.id.tv_BD_getCkNum);
		tvPhoneNum = (TextView) view.findViewById(R.id.tv_BD_Title);
		submit = (Button) view.findViewById(R.id.bt_BD_Submit);
		String pwPhoneNum = getPwStyleNum();
		// The title is the bindDeviceTitle string, two spaces, and the masked number.
		tvPhoneNum
				.setText(getResources().getString(R.string.bindDeviceTitle) + "  " + pwPhoneNum);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("短信验证", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// A nonzero TimerManager.timeml restarts the countdown for that many milliseconds. Any
		// running countdown is canceled first so that two timers never update the button at once;
		// this version also shrinks the text to 13 on its first tick.
		if (TimerManager.timeml != 0) {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			mCountDownTimer = new CountDownTimer(TimerManager.timeml, 1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						getCkNum.setEnabled(false);
						getCkNum.setTextSize(13);
						getCkNum.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						getCkNum.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					getCkNum.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					getCkNum.setTextSize(14);
					getCkNum.setText(R.string.getCheckNum);
					getCkNum.setEnabled(true);
					getCkNum.setBackgroundResource(R.drawable.select_btn_red_bottom);
					getCkNum.setTextColor(Color.WHITE);
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown is canceled before the activity is torn down, so no more ticks or finishes
		// touch the button afterward.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
}
