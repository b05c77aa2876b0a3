/*
 * Binds a phone number for a member who has none, in two steps: request an SMS check code, then
 * submit it. The code button checks that the number is non-empty and at least 11 characters. It
 * then posts the token, type "71" and the number, and a 200 reply starts a two-minute countdown
 * that disables the button and shows the seconds left. The submit button checks the code and posts
 * the token and code; a 200 opens MemberInfoActivity and closes this screen. countDown, onResume
 * and onDestroy share mCountDownTimer and isFirstEnable. onResume rebuilds a countdown from
 * TimerManager.timeml4Type70 when it is non-zero.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BindResultTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机第一种状态
 *
 */
public class MemberBindNoPhoneActivity extends BaseActivity {
	private Context mContext;
	private View mRootview;
	/**
	 * Inputs for the phone number and the received check code.
	 */
	private EditText mEtNoPhoneInput, mEtNoPhoneInputCkCode;
	/**
	 * Button that requests the SMS code and shows the countdown, and the submit button.
	 */
	private Button mBtNoPhoneInputCkCode, btNophoneNext;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = View.inflate(mContext, R.layout.bind_phone_new_activity,null);
		initView();
		return mRootview;
	}
	
	private void initView() {
		mEtNoPhoneInput = (EditText) mRootview
				.findViewById(R.id.etNewBindPhoneInputNum);
		mEtNoPhoneInputCkCode = (EditText) mRootview
				.findViewById(R.id.etNewBindPhoneinputCkCode);
		mBtNoPhoneInputCkCode = (Button) mRootview
				.findViewById(R.id.btNewBindphoneCkNum);
		btNophoneNext = (Button) mRootview
				.findViewById(R.id.btNewBindSubmit);
		mBtNoPhoneInputCkCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputNum = checkInputNum();
				// checkInputNum has already shown a toast when it returns null, so an invalid
				// number stops here without a request.
				if (TextUtils.isNotEmpty(inputNum)) {
					Map<String, String> p = new HashMap<String, String>();
					p.put("token", JaltenorApp.token);
					p.put("type", "71");
					p.put("phoneNum", inputNum);
					DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), p,
							new AbstractDataCallback<JSONObject>(null,
									MemberBindNoPhoneActivity.this.mContext) {
								@Override
								public void onSucess4JSONObject(JSONObject t,
										int resultCode, String resultMsg) {
									// Only a 200 reply starts the countdown; any other code leaves
									// the button enabled so the user can retry.
									if (resultCode == 200) {
										countDown();
									}
								}

								@Override
								public void onSuccess(JSONObject t) {
								}

							});
				}
			}
		});
		btNophoneNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkCheckCode has already shown a toast when it returns null.
				String inputCheckCode = checkCheckCode();
				if (TextUtils.isEmpty(inputCheckCode)) {
					return;
				}else {
					Map<String, String> p = new HashMap<String, String>();
					p.put("token", JaltenorApp.token);
					p.put("checkCode", inputCheckCode);
					// The bind request sends only the token and the code; the phone number is not
					// sent again here.
					DetailModelUtil.getData(UriHelper.getBindPhoneUri(), p,
							new AbstractDataCallback<BindResultTO>(null,
									MemberBindNoPhoneActivity.this.mContext) {
								@Override
								public void onSuccess(BindResultTO t) {
									// On 200 this screen opens MemberInfoActivity and finishes;
									// any other code toasts the server message and keeps the user
									// here to retry.
									if (t.resultCode == 200) {
										Intent intent = new Intent(mContext,MemberInfoActivity.class);
										startActivity(intent);
										finish();
									}else {
										Toast.makeText(mContext, t.resultMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
				
				
				
			}
		});
	}

	/**
	 * 检查输入的验证码
	 */
	private String checkCheckCode() {
		String inputNum = mEtNoPhoneInputCkCode.getText().toString();
		if (TextUtils.isEmpty(inputNum)) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		return inputNum;
	}
	
	private void countDown() {
		// Disabled at once, so the button cannot be tapped again before the first tick restyles
		// it.
		mBtNoPhoneInputCkCode.setEnabled(false);
		// Also starts the TimerManager timer; onResume later reads TimerManager.timeml4Type70 to
		// rebuild the countdown.
		TimerManager.getTimer4Type70().start();
		// A second code reply may come before this countdown ends; only one drives the button.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// 2 × 60 × 1000 = 120000 ms, ticking every 1020 ms. Integer division gives whole seconds,
		// e.g. 119500 ms left shows "119秒后可重发".
		mCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				// isFirstEnable makes the gray styling happen once per countdown; onFinish sets it
				// back to true for the next one.
				if (isFirstEnable) {
					mBtNoPhoneInputCkCode.setEnabled(false);
					mBtNoPhoneInputCkCode
							.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtNoPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				// Restores the button's enabled state, label, text size and red style so a new
				// code can be requested.
				isFirstEnable = true;
				mBtNoPhoneInputCkCode.setTextSize(14);
				mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
				mBtNoPhoneInputCkCode.setEnabled(true);
				mBtNoPhoneInputCkCode
						.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);
			}
		}.start();
	}
	
	/**
	 * True when no countdown has styled the button yet; shared by the countdowns in countDown and
	 * onResume.
	 */
	protected boolean isFirstEnable = true;
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;
	
	private String checkInputNum() {
		String inputNum = mEtNoPhoneInput.getText().toString();
		if (TextUtils.isEmpty(inputNum)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		} else if (inputNum.length() < 11) {
			Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
			return null;
		}
		return inputNum;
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
		
		// A non-zero value from TimerManager is used as the length of the rebuilt countdown; zero
		// means no countdown is restored.
		if (TimerManager.timeml4Type70 != 0) {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
	        mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type70, 1020) {
				@Override
	            public void onTick(long millisUntilFinished) {
	                if (isFirstEnable) {
	                	mBtNoPhoneInputCkCode.setEnabled(false);
	                	// This path sets the text size to 13 on its first tick, while countDown
	                	// leaves the size as it is; both finish by setting it to 14.
	                	mBtNoPhoneInputCkCode.setTextSize(13);
	                	mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
	                	mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
	                    isFirstEnable = false;
	                }
	                mBtNoPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
	            }
	            @Override
	            public void onFinish() {
	                isFirstEnable = true;
	                mBtNoPhoneInputCkCode.setTextSize(14);
	                mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
	                mBtNoPhoneInputCkCode.setEnabled(true);
	                mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
	                mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);
	            }
	        }.start();
        }
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no tick or finish callback touches the button after
		// the screen is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back opens MemberInfoActivity with an explicit intent instead of the default back
		// handling.
		Intent intent = new Intent(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}

}
