/*
 * Second step of a password reset, for the phone number passed in the "phoneNum" extra. The
 * get-code button asks the server to send a type "80" check code, and only a 200 reply starts a
 * countdown that locks the button. The submit button checks the code field first, then the new
 * password, and only then calls findPassword. Countdown progress is also kept in TimerManager, so
 * onResume can rebuild the countdown from TimerManager.timeml4Type80 after the user leaves and
 * comes back. Cancelling mCountDownTimer in onDestroy and before each replacement keeps only one
 * timer writing to the button.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlipButton.OnChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordStep2Activity extends BaseActivity {
	private Context mContext;
	private View mRootView;
	private TextView mTvResetPwCurNum;
	private Button mBtResetPwCkCode,mBtResetPwNewSumbit;
	private EditText mEtResetPwCkCode,mEtResetPwNewInput;
	private SlipButton mSlipswitchResetPw;
	private String phoneNum;
	/**
	 * True until a tick has grayed out the button; each onFinish sets it back, so the next
	 * countdown restyles the button on its first tick.
	 */
	protected boolean isFirstEnable=true;//用于重置密码倒计时
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext=this;
		mRootView=View.inflate(mContext, R.layout.reset_password_step2_activity, null);
		// phoneNum may be null if the caller set no extra; the get-code click then does nothing
		// because of its isNotEmpty check.
		phoneNum=getIntent().getStringExtra("phoneNum");
		initView();
		return mRootView;
		
	}

	private void initView() {
		//当前手机号
		mTvResetPwCurNum=(TextView) mRootView.findViewById(R.id.tvResetPwCurNum);
		// Appends the number to the label text already set in the layout.
		mTvResetPwCurNum.setText(mTvResetPwCurNum.getText()+phoneNum);
		mBtResetPwCkCode=(Button) mRootView.findViewById(R.id.btResetPwCkCode);
		mBtResetPwNewSumbit=(Button) mRootView.findViewById(R.id.btResetPwNewSumbit);
		mEtResetPwCkCode=(EditText) mRootView.findViewById(R.id.etResetPwCkCode);
		//获取验证码
		mBtResetPwCkCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isNotEmpty(phoneNum)){
					//发送短信
					Map<String,String > params=new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					params.put("type", "80");
					params.put("phoneNum", phoneNum);
					DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {

						@Override
						public void onSuccess(JSONObject data) {
						}

						@Override
						public void onSucess4JSONObject(JSONObject data,
								int resultCode, String resultMsg) {
							// The countdown starts only when the send succeeds, so a failed
							// request leaves the button usable for another try.
							if(resultCode==200){
								countDown();
							}
						}

						@Override
						public void onError(Throwable throwable) {
							super.onError(throwable);
							throwable.printStackTrace();
						}
					});
				}
			}
		});
		mEtResetPwNewInput=(EditText) mRootView.findViewById(R.id.etResetPwNewInput);
		//密码开关
		mSlipswitchResetPw=(SlipButton) mRootView.findViewById(R.id.slipswitchResetPw);
		mSlipswitchResetPw.SetOnChangedListener(new OnChangedListener() {
			
			@Override
			public void OnChanged( boolean CheckState) {
				if (CheckState){
					//显示密码
					mEtResetPwNewInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					//隐藏密码
					mEtResetPwNewInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		//点击完成
		mBtResetPwNewSumbit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//验证是否填写验证码
				String inputCheckCode=checkCheckCode();
				if(!TextUtils.isEmpty(inputCheckCode)){
					//获取新密码 并检验
					String pwd=checkNewPw();
					if(!TextUtils.isEmpty(pwd)){
						//重置密码
						findPassword(pwd,phoneNum,inputCheckCode);
					}
				}
			}
		});
	}
	/**
	 * 重置密码
	 * @param pwd
	 * @param phoneNum 
	 * @param checkCode 
	 */
	public void findPassword(String pwd, String phoneNum, String checkCode) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token",UriHelper.getToken());
		parms.put("pwd",pwd);
		parms.put("phoneNum",phoneNum);
		parms.put("checkCode",checkCode);
		DetailModelUtil.getData(UriHelper.getFindPasswordUri(), parms, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject data) {
			}
			
			@Override
			public void onSucess4JSONObject(JSONObject data, int resultCode, String resultMsg) {
				// On success the login screen opens and this screen finishes; any other code shows
				// the server's resultMsg and keeps the entered values for another try.
				if(resultCode==200){
					Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(mContext, LoginActivity2.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 获取新密码 并检验
	 */
	protected String checkNewPw() {
		String data=mEtResetPwNewInput.getText().toString();
		// An empty field is rejected first; after that, three characters are rejected and four or
		// more pass, so "abcd" is returned.
		if(TextUtils.isEmpty(data)){
			Toast.makeText(mContext,"新密码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}else if(data.length()<4){
			Toast.makeText(mContext,"新密码应超过4位", Toast.LENGTH_SHORT).show();
			return null;
		}
		return data;
	}

	/**
	 * 判断验证码是否为null
	 */
	private String checkCheckCode(){
		String checkCode=mEtResetPwCkCode.getText().toString();
		if(TextUtils.isEmpty(checkCode)){
			Toast.makeText(mContext, "校验码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		return checkCode;
	}
	/**
	 * 点击获取验证码的计时器
	 */
	//为了获取验证码
	private void countDown(){
		// The button is disabled right away, before the first tick, so a quick second tap cannot
		// send another code.
		mBtResetPwCkCode.setEnabled(false);
		TimerManager.getTimer4Type80().start();
		// A second code reply may come before this countdown ends; only one drives the button.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		// Runs for 120 s, ticking about once a second. The label shows whole seconds by integer
		// division, e.g. 119500 ms left shows "119秒后可重发".
		mCountDownTimer = new CountDownTimer(120000, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				if(isFirstEnable){
					mBtResetPwCkCode.setEnabled(false);
					mBtResetPwCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtResetPwCkCode.setTextColor(Color.GRAY);
					isFirstEnable=false;
				}
				mBtResetPwCkCode.setText(millisUntilFinished / 1000+ "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable=true;
				mBtResetPwCkCode.setTextSize(14);
				mBtResetPwCkCode.setText(R.string.getCheckNum);
				mBtResetPwCkCode.setEnabled(true);
				mBtResetPwCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtResetPwCkCode.setTextColor(Color.WHITE);

			}
		}.start();
	
	}


	
	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("重置密码", new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		//接着继续计时，防止用户在进入下一个页面，回来之后就马上可以发送
		if(TimerManager.timeml4Type80 != 0){
			if(mCountDownTimer != null){
				mCountDownTimer.cancel();
			}
			// Same handling as in countDown, except the first tick also sets the text size to 13.
			mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type80, 1020) {

				@Override
				public void onTick(long millisUntilFinished) {
					if(isFirstEnable){
						mBtResetPwCkCode.setEnabled(false);
						mBtResetPwCkCode.setTextSize(13);
						mBtResetPwCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtResetPwCkCode.setTextColor(Color.GRAY);
						isFirstEnable=false;
					}
					mBtResetPwCkCode.setText(millisUntilFinished / 1000+ "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable=true;
					mBtResetPwCkCode.setTextSize(14);
					mBtResetPwCkCode.setText(R.string.getCheckNum);
					mBtResetPwCkCode.setEnabled(true);
					mBtResetPwCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtResetPwCkCode.setTextColor(Color.WHITE);

				}
			}.start();
		}

	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
	}
}
