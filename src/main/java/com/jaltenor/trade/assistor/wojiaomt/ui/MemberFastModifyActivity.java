/*
 * Lets a member fill in the security details an action still needs, meaning a pay password, a real
 * name and an ID number, after confirming with an SMS check code. The "action" extra is looked up
 * in the map from MemberFastModifyUtil, and that result together with the member record fetched in
 * initData decides which input sections are shown and checked. The send-code button asks for a
 * code and, on a 200 reply, starts a countdown. The submit button runs check(), posts only the
 * shown fields and, on 200, opens the activity named by the "noPhoneNum" extra. onResume rebuilds
 * the countdown from TimerManager.timeml4Type77 so the button stays locked on return.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlipButton.OnChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会员快速修改页面
 */
public class MemberFastModifyActivity extends BaseActivity {

	/**
	 * Set from the "action" extra; it fills the title text and is the key into safeConditions.
	 */
	private String mAction;
	private Context mContext;
	private View mRootview;
	
	/* view */
	private TextView mTvFastModifyTitle;
	private TextView mTvBindPhoneCurNum;
	private EditText mEtBindPhoneInputCkCode;
	private Button mBtBindPhoneInputCkCode;
	private Button mBtFastModify;
	
	private RelativeLayout mRlPayPwArea;
	private SlipButton mSlipswitchPayPw;
	
	private RelativeLayout mRlRealNameArea;
	private RelativeLayout mRlIdArea;
	private EditText mEtPayPw;
	private EditText mEtRealName;
	private EditText mEtId;
	
	/** 根据条件确定是否检查相关项 */
	protected boolean isCheckPayPw;
	protected boolean isCheckRealName;
	protected boolean isCheckId;
	
	/**
	 * Written by check() and read by the submit listener, so check() must run before the request
	 * parameters are built.
	 */
	private String inputCheckCode;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		
		// Read before initData starts, because its success callback puts this value into the
		// title.
		mAction = getIntent().getStringExtra("action");
		
		mContext = this;
		mRootview = View.inflate(mContext, R.layout.fast_modify_activity, null);
		// initView has to come first: the initData callback writes into the views looked up there.
		initView();
		initData();
		
		return mRootview;
	}
	
	private void initView(){
		
		mTvFastModifyTitle = (TextView)mRootview.findViewById(R.id.tvFastModifyTitle);
		mTvBindPhoneCurNum = (TextView)mRootview.findViewById(R.id.tvBindPhoneCurNum);
		mEtBindPhoneInputCkCode = (EditText)mRootview.findViewById(R.id.etBindPhoneInputCkCode);
		mBtBindPhoneInputCkCode = (Button)mRootview.findViewById(R.id.btNoPhoneInputCkCode);
		
		mBtFastModify = (Button)mRootview.findViewById(R.id.btFastModify);
		mRlPayPwArea = (RelativeLayout)mRootview.findViewById(R.id.rlPayPwArea);
		mSlipswitchPayPw = (SlipButton)mRootview.findViewById(R.id.slipswitchPayPw);
		mRlRealNameArea = (RelativeLayout)mRootview.findViewById(R.id.rlRealNameArea);
		mRlIdArea = (RelativeLayout)mRootview.findViewById(R.id.rlIdArea);
		mEtPayPw = (EditText)mRootview.findViewById(R.id.etPayPw);
		mEtRealName = (EditText)mRootview.findViewById(R.id.etRealName);
		mEtId = (EditText)mRootview.findViewById(R.id.etId);
		
		
		mBtBindPhoneInputCkCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送验证码
				Map<String, String> p = new HashMap<String, String>();
				p.put("token", JaltenorApp.token);
				// The same 77 tag names the TimerManager timer that countDown starts.
				p.put("type", "77");
				Logger.w("参数", p.toString());
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), p,
						new AbstractDataCallback<JSONObject>(null, mContext) {
							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(
									JSONObject jsonObject, int code, String msg) {
								// Only a 200 reply starts the countdown; any other code leaves the
								// button enabled here, so the user can ask again.
								if (code == 200) {
									countDown();
								}
							}

							@Override
							public void onError(Throwable throwable) {
								throwable.printStackTrace();
								super.onError(throwable);
							}
						});

			}
		});
		
		mBtFastModify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 检查
				boolean isOk = check();
				// When check() fails it has already shown a toast, and no request is sent.
				if(isOk){
					// 向服务器传递修改后的信息
					Map<String, String> p = new HashMap<String, String>();
					p.put("token", JaltenorApp.token);
					p.put("checkCode", inputCheckCode);
					// Each flag was set by initData only when its section was made visible, so
					// hidden fields are left out rather than sent empty.
					if(isCheckPayPw){
						p.put("payPwd", mEtPayPw.getText().toString());
					}
					if(isCheckRealName){
						p.put("realname", mEtRealName.getText().toString());
					}
					if(isCheckId){
						p.put("idCardNo", mEtId.getText().toString());
					}
					DetailModelUtil.getData(UriHelper.getSetInfoUri(), p,
							new AbstractDataCallback<JSONObject>(null, mContext) {
								@Override
								public void onSuccess(JSONObject t) {
								}

								@Override
								public void onSucess4JSONObject(
										JSONObject jsonObject, int code, String msg) {
									if (code == 200) {
										
										// The extra holds a full class name; putExtras copies
										// every extra of this intent, "action" included, to the
										// next screen.
										String clz = getIntent().getStringExtra("noPhoneNum");
										Intent intent = new Intent();
										intent.setClassName(mContext, clz);
										intent.putExtras(getIntent());
										startActivity(intent);
										
										finish();
									}else {
										Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		});
		
		mSlipswitchPayPw.SetOnChangedListener(new OnChangedListener() {

	        /**
	         * 监听开关的状态
	         */
	        @Override
	        public void OnChanged(boolean CheckState) {
	        	
				// True shows the pay password as plain text; false masks it again.
				if(CheckState){
					mEtPayPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}else{
					mEtPayPw.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
	        }
	    });
	}
	
	/**
	 * Disables the button at once, before the first tick arrives, and starts the shared
	 * TimerManager timer whose remaining time onResume reads from timeml4Type77.
	 */
	private void countDown(){
		
		mBtBindPhoneInputCkCode.setEnabled(false);
        TimerManager.getTimer4Type77().start();
        // A second code reply may come before this countdown ends; only one drives the button.
        if(mCountDownTimer != null){
        	mCountDownTimer.cancel();
        }

        // 120000 ms in all, ticking every 1020 ms; the label uses integer division, so 59980 ms
        // left reads "59秒后可重发".
        mCountDownTimer = new CountDownTimer(120000L, 1020L) {

			@Override
			public void onTick(long millisUntilFinished) {
				// isFirstEnable makes the disabled styling apply once per run; onFinish sets it
				// back to true for the next run.
				if(isFirstEnable){
					mBtBindPhoneInputCkCode.setEnabled(false);
					mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtBindPhoneInputCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtBindPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable = true;
				mBtBindPhoneInputCkCode.setTextSize(14);
				mBtBindPhoneInputCkCode.setText(R.string.getCheckNum);
				mBtBindPhoneInputCkCode.setEnabled(true);
				mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtBindPhoneInputCkCode.setTextColor(Color.WHITE);
			}
		}.start();
		
	}

	/**
	 * 
	 * 检查
	 */
	protected boolean check() {
		
		// Stored in the field so the submit listener sends exactly the text that was checked here.
		inputCheckCode = mEtBindPhoneInputCkCode.getText().toString();
		if(TextUtils.isEmpty(inputCheckCode)){
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(isCheckPayPw){
			
			String payPw = mEtPayPw.getText().toString();
			if(TextUtils.isEmpty(payPw)){
				Toast.makeText(mContext, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Any length under 4 is rejected: "123" fails and "1234" passes.
			if(payPw.length() < 4){
				Toast.makeText(mContext, "支付密码不能小于4位", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		if(isCheckRealName){
			
			String realName = mEtRealName.getText().toString();
			if(TextUtils.isEmpty(realName)){
				Toast.makeText(mContext, "真实姓名不允许为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		if(isCheckId){
			
			String id = mEtId.getText().toString();
			if(TextUtils.isEmpty(id)){
				Toast.makeText(mContext, "身份证不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Any length other than exactly 18 is rejected, so 17 and 19 characters both fail
			// here.
			if(id.length() != 18){
				Toast.makeText(mContext, "身份证不能小于18位", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected View getMainView() {
		// Returns null; this screen's layout is built in getMainViewInOnCreateMethod.
		return null;
	}

	/**
	 * 
	 * 定制标题栏
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		/* 记录下当前页面 */
		JaltenorApp.get().setCurrentActivity(this);
		
		// The title bar is set again on every resume; its back button goes through onBackPressed,
		// which just finishes.
		getNavigationBarWidget().setCustomStyle("完善资料", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				onBackPressed();
			}
		});
		
		/* 计时部分 */
        if(TimerManager.timeml4Type77 != 0){
        	
        	// Cancels any countdown already on the button, so only one timer writes the label.
        	if(mCountDownTimer != null){
        		mCountDownTimer.cancel();
        	}
            // Picks up from the remaining time: with 45000 ms left, the first tick shows about
            // "45秒后可重发" and the button frees itself when that time has run out.
            mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type77, 1020L){
    			@Override
    			public void onTick(long millisUntilFinished) {
    				if(isFirstEnable){
    					mBtBindPhoneInputCkCode.setEnabled(false);
    					mBtBindPhoneInputCkCode.setTextSize(13);
    					mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
    					mBtBindPhoneInputCkCode.setTextColor(Color.GRAY);
    					isFirstEnable = false;
    				}
    				mBtBindPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
    			}

    			@Override
    			public void onFinish() {
    				isFirstEnable = true;
    				mBtBindPhoneInputCkCode.setTextSize(14);
    				mBtBindPhoneInputCkCode.setText(R.string.getCheckNum);
    				mBtBindPhoneInputCkCode.setEnabled(true);
    				mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
    				mBtBindPhoneInputCkCode.setTextColor(Color.WHITE);
    			}
    		}.start();
        }
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so its ticks stop changing the button once the activity is gone.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 
	 *  初始化 快速修改资料的条件Map集合-->依据此来确定显示哪些资料项
	 */
	private Map<String, boolean[]> safeConditions;
	/**
	 * True means the next tick must first switch the button to its grey, disabled look.
	 */
	protected boolean isFirstEnable = true;
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;
	
	private void initData(){
		
		// Maps each action name to a boolean array; only indexes 1 to 3 are read below.
		safeConditions = MemberFastModifyUtil.getInstance().getSafeConditions();
		
		DetailModelUtil.getData(UriHelper.getMemberUri(), null,
				new AbstractDataCallback<MemberInfoTO>(null, mContext) {
					
					@Override
					public void onSuccess(MemberInfoTO t) {
						
						mTvFastModifyTitle.setText("为了您的账号安全，"+mAction+"需要完善下述资料");
						// Keeps the first 3 characters and everything from index 10, so
						// "12345678901" shows as "123*******1".
						mTvBindPhoneCurNum.setText("当前已绑定的手机："+t.phoneNum.substring(0, 3)+"*******"+t.phoneNum.substring(10));
						
						// If the action is missing from the map, no section is shown and the only
						// requirement is the check code.
						boolean[] conditions = safeConditions.get(mAction);
						
						if(conditions != null){
							
							boolean condition1 = conditions[1];
							// The section appears only when the action requires a pay password and
							// the member has none yet; the non-short-circuit & gives the same
							// result as && for these booleans.
							if(!t.hasPayPwd & condition1){
								isCheckPayPw = true;
								mRlPayPwArea.setVisibility(View.VISIBLE);
							}
							
							boolean condition2 = conditions[2];
							// The real-name section appears when the action requires it and the
							// member record has an empty real name.
							if(condition2 & TextUtils.isEmpty(t.realname)){
								isCheckRealName = true;
								mRlRealNameArea.setVisibility(View.VISIBLE);
							}
							
							boolean condition3 = conditions[3];
							// The ID section appears when the action requires it and the member
							// has no ID number on record.
							if(!t.hasIdCardNo & condition3){
								isCheckId = true;
								mRlIdArea.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen without any other steps; the countdown is cancelled later in
		// onDestroy.
		finish();
	}
}
