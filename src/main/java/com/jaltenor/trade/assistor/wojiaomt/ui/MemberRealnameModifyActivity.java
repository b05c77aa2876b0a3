/*
 * Lets a member set a real name after confirming it with an SMS check code. The "get code" button
 * sends a type-75 code request. A 200 reply starts a two-minute countdown on that button. The
 * enter button first runs check(), then posts the name and code, and on success opens
 * MemberInfoActivity. onResume rebuilds the countdown from TimerManager.timeml4Type75, so
 * reopening the screen still shows the remaining wait. onDestroy cancels whichever countdown is
 * live.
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

import org.json.JSONObject;

public class MemberRealnameModifyActivity extends BaseActivity {
	
	private Context mContext;
	private View mRootview;
	private EditText mEtCkCode;
    private Button mBtCkCode;
	private EditText mEtRealname;
	private Button mBtEnter;
	private TextView mTvCurNum;
	/**
	 * Lets the first tick of a countdown apply the disabled style once; onFinish sets it back to
	 * true so the next countdown restyles the button.
	 */
	protected boolean isFirstEnable = true;
	// The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
	private CountDownTimer mCountDownTimer;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = View.inflate(mContext, R.layout.member_realname_modify_activity, null);
		initView();
		return mRootview;
	}
	
	private void initView() {
		mTvCurNum = (TextView)mRootview.findViewById(R.id.tvMemberRealnameCurNum);
		// The secure phone number passed in by the caller is only shown here; it is not sent with
		// either request.
		mTvCurNum.setText(this.getIntent().getStringExtra("safeNum"));

        mEtCkCode = (EditText)mRootview.findViewById(R.id.etMemberRealnameCkCode);
        mBtCkCode = (Button)mRootview.findViewById(R.id.btMemberRealnameCkCode);
        mEtRealname = (EditText)mRootview.findViewById(R.id.etMemberRealname);
        
        mBtEnter = (Button)mRootview.findViewById(R.id.btMemberRealnameEnter);
        
        mBtCkCode.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        Map<String, String> p = new HashMap<String, String>();
		        p.put("token", JaltenorApp.token);
		        // Type 75 matches the TimerManager type-75 timer and the timeml4Type75 value that
		        // onResume reads.
		        p.put("type", String.valueOf(75));
		        DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), p,
                        new AbstractDataCallback<JSONObject>(null, mContext) {
                    @Override
                    public void onSuccess(JSONObject t) {

                    }
                    
                    @Override
                    public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                        // Only a 200 reply starts the countdown; any other code leaves the button
                        // enabled and shows nothing here.
                        if (resultCode == 200) {
                            countDown();
                        }
                        
                    }
                });
		    }
        });
        
        mBtEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() shows its own toast on a blank field, so a failed check just drops the
                // click.
                if(check()){
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("token", JaltenorApp.token);
                    p.put("realname", mEtRealname.getText().toString());
                    p.put("checkCode", mEtCkCode.getText().toString());
                    DetailModelUtil.getData(UriHelper.getSetRealnameUri(), p,
                            new AbstractDataCallback<JSONObject>(null, mContext) {
                        @Override
                        public void onSuccess(JSONObject t) {

                        }
                        
                        @Override
                        public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                            // On 200 the member info screen is opened; on any other code the
                            // server's message is shown and the form stays as typed.
                            if(resultCode == 200){
                                Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, MemberInfoActivity.class);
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
	 * Checks the code first and then the name, so at most one toast appears; it returns true only
	 * when both fields are non-empty.
	 */
	protected boolean check() {
        boolean result = false;
        String ckCode = mEtCkCode.getText().toString();
        if(TextUtils.isEmpty(ckCode)){
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String realName = mEtRealname.getText().toString();
            if(TextUtils.isEmpty(realName)){
                Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
            
        }
        return result;
    }
	
	/*********************************发送验证码逻辑*********************************/
	private void countDown() {
    	// Disabled right away so a second tap cannot send another request before the first tick
    	// arrives.
    	mBtCkCode.setEnabled(false);
    	// TimerManager's type-75 timer runs beside this one; onResume later reads
    	// TimerManager.timeml4Type75 to rebuild the display when the screen is reopened.
    	TimerManager.getTimer4Type75().start();
        // A second code reply may come before this countdown ends; only one drives the button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // 120000 ms in steps of 1020 ms. The first tick reports about 120000 ms left, shown as
        // "120秒后可重发", and onFinish re-enables the button after two minutes.
        mCountDownTimer = new CountDownTimer(120000, 1020) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isFirstEnable) {
                	mBtCkCode.setEnabled(false);
                	mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                	mBtCkCode.setTextColor(Color.GRAY);
                    isFirstEnable = false;
                }
                // Integer division drops the milliseconds, e.g. 59980 ms left shows as 59.
                mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
            }

            @Override
            public void onFinish() {
                isFirstEnable = true;
                // Restores size 14, undoing the 13 that the resumed countdown in onResume sets.
                mBtCkCode.setTextSize(14);
                mBtCkCode.setText(R.string.getCheckNum);
                mBtCkCode.setEnabled(true);
                mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                mBtCkCode.setTextColor(Color.WHITE);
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
        getNavigationBarWidget().setCustomStyle("添加真实姓名", new OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberRealnameModifyActivity.this.onBackPressed();
            }
        });
        
      //倒计时的activity销毁后，重新打开Activity，验证码倒计时按钮的显示
        if (TimerManager.timeml4Type75 != 0) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // Starts from whatever TimerManager still holds, e.g. 45000 ms left gives about 44
            // ticks and then the same onFinish restore as countDown.
            mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type75, 1020) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFirstEnable) {
                    	mBtCkCode.setEnabled(false);
                    	// Only this resumed countdown shrinks the text to 13; onFinish sets it
                    	// back to 14.
                    	mBtCkCode.setTextSize(13);
                    	mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                        mBtCkCode.setTextColor(Color.GRAY);
                        isFirstEnable = false;
                    }
                    mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
                }

                @Override
                public void onFinish() {
                    isFirstEnable = true;
                    mBtCkCode.setTextSize(14);
                    mBtCkCode.setText(R.string.getCheckNum);
                    mBtCkCode.setEnabled(true);
                    mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                    mBtCkCode.setTextColor(Color.WHITE);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no tick or onFinish touches the button of a destroyed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// Opens MemberInfoActivity instead of the default back handling.
		Intent intent = new Intent(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}
}
