/*
 * Shows a looping clip animation while the app prepares, then opens HomeActivity. onCreate starts
 * a background thread that posts clip indices 0 to 5 to a main-thread Handler every 300 ms. The
 * thread posts DO_ACTION once the elapsed time passes mOffsetTime. In parallel the activity may
 * fetch the custom game list, which stretches mOffsetTime to 6000 ms until the list arrives, and
 * it may log in with saved credentials. A successful login fills the token and user fields on
 * JaltenorApp and starts DmcsService.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SplashClip;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {

	/**
	 * Number of clip frames; the animation thread sends indices 0 through 5.
	 */
	private final int Splash_Clip_Nums = 6;
	private final long Time_Millis = 3000;
	
	/**
	 * Negative so it can never clash with a clip index sent as msg.what.
	 */
	private final int DO_ACTION = -1;
	
	private Context mContext;
	private Handler mHandler;
	private Thread mAnimationThread;
	private SplashClip mSplashClip;
	private long mInitTime = 0;
	/**
	 * How long the splash lasts, measured from mInitTime; initCustonGame may double it.
	 */
	private long mOffsetTime = Time_Millis;
	/**
	 * volatile because the animation thread reads it while the main thread clears it in action and
	 * onDestroy.
	 */
	private volatile boolean mThreadState = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInitTime = System.currentTimeMillis();
		setContentView(R.layout.splash_activity_layout);
		
		JaltenorApp.get().rebuildHeaderValue();
		Utils.saveUpgradeInfo(null);
		
		mSplashClip = (SplashClip)findViewById(R.id.splash_clip_view);
		mSplashClip.setNumClip(Splash_Clip_Nums);
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case DO_ACTION:
					action();
					break;
				default:
					mSplashClip.setCurrentClip(msg.what);
					break;
				}
			}
		};
		// initCustonGame runs before playAnimation, so a doubled mOffsetTime is already in place
		// when the thread first checks it.
		initCustonGame();
		playAnimation();
		autoLogin();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling is skipped for
		// every key.
		return false;
	}
	
	private void playAnimation(){
		mAnimationThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while(mThreadState){
					for(int i = 0; i < Splash_Clip_Nums; i++){
						mHandler.sendEmptyMessage(i);
						try {
							// sleep is static, so this pauses the animation thread itself.
							mAnimationThread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Checked only after each full cycle of 6 × 300 = 1800 ms. With 3000 ms the
					// action fires after the second cycle at about 3600 ms, and with 6000 ms after
					// the fourth at about 7200 ms. It is resent each cycle until mThreadState is
					// cleared.
					if((System.currentTimeMillis() - mInitTime) > mOffsetTime){
						// Rechecked so that no DO_ACTION is posted once the flag has been cleared
						// during the cycle.
						if(mThreadState)
							mHandler.sendEmptyMessage(DO_ACTION);
					}
				}
			}
		});
		mAnimationThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// Lets the animation loop end after its current cycle without posting DO_ACTION.
		mThreadState = false;
		super.onDestroy();
	}
	
	private void action(){
		if(mAnimationThread != null && mAnimationThread.isAlive()){
			// Interrupting cuts the current sleep short, and clearing mThreadState ends the loop,
			// so the thread stops sending messages.
			mAnimationThread.interrupt();
			mAnimationThread = null;
			mThreadState = false;
		}
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		intent.putExtra("needCheckWifi", true);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * 判断是否 需要自动登录
	 */
	private void autoLogin() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		String username = preferenceUtil.getString("USERNAME", "");
		String password = preferenceUtil.getString(username + "_PASSWORD", "");
		Boolean isSaved = preferenceUtil.getBoolean(username + "_IS_SAVE_PWD", true);
		long old = preferenceUtil.getLong("AUTO_LOGIN_TIME", -1);
		long cur = System.currentTimeMillis();
		// Seven days is 604,800,000 ms, which fits in an int. Auto-login runs only if the last one
		// was under seven days ago; a missing timestamp of -1 makes the gap huge, so it does not
		// run.
		boolean recentLogin = cur - old >= 1000 * 60 * 60 * 24 * 7 ? false : true;
		if (isSaved && TextUtils.isNotEmpty(username) && TextUtils.isNotEmpty(password)){
			if (recentLogin) {
				// Saving the time before the request makes the seven-day window restart from each
				// attempt.
				preferenceUtil.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				// The stored password is passed through TextUtils.decode before it is sent.
				map.put("pwd", TextUtils.decode(password));
				map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
				Log.d("jls", JaltenorApp.get().getApiContext().getImei());
				DetailModel<LoginTO> d = new DetailModel<LoginTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getLoginUri(), JaltenorApp.get().getApiContext(), map);
				DetailModelUtil.getData(d, new AbstractDataCallback<LoginTO>(null, mContext) {
		
					public void onSuccess(LoginTO to) {
						try {
							// Exceptions from isAcceptLogin are printed and otherwise ignored, so
							// the splash still moves on to HomeActivity.
							isAcceptLogin(to);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
		
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}
		
					public void onStartLoading() {
					}
		
					public void onLoaded() {
					}
				});
			}
		}
	}

	private String getTokenKey() {
		StringBuilder result = new StringBuilder();
		result.append("TOKEN");
		return result.toString();
	}
	
	/**
	 * 判断是否 能够登录
	 */
	private void isAcceptLogin(LoginTO to) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		// Any result code other than 200 leaves the app state untouched.
		if (to.resultCode == 200) {
			// getTokenKey always returns "TOKEN".
			preferenceUtil.saveString(getTokenKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			app.token = to.token;
			app.uid = to.userId;
			preferenceUtil.saveLong("APPUID", app.uid);
			app.isLogin = true;
			JaltenorApp.nickname = to.nickname;
			app.startCheckNewMsg();
			Settings.getInstance(mContext).setString("secret", "1");
			Intent intent = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN");
			intent.setClassName(mContext.getApplicationContext(), DmcsService.class.getName());
			Intent loginIntent = new Intent(mContext, MessageReceiver.class);
			// The MessageReceiver broadcast is wrapped as a PendingIntent and handed to
			// DmcsService along with the user id as a string.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, loginIntent, PendingIntent.FLAG_IMMUTABLE);
			intent.putExtra("app", pendingIntent);
			intent.putExtra("appUid", String.valueOf(to.userId));
			startService(intent);
		}
	}
	
	private void initCustonGame() {
		List<GameListDetialTO> customList = GameUtil.readHistory(mContext);
		// Null and an empty list both count as no history and trigger the fetch.
		if (customList == null || (customList != null && customList.size() == 0)) {
			// Doubles the splash to 6000 ms to give the fetch time to finish.
			mOffsetTime = Time_Millis * 2;
			final DetailModel<GameListTO> detail = new DetailModel<GameListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getCustomGameUri(getPackageName()),
					JaltenorApp.get().getApiContext(), true, false);
			detail.addChangedListener(new ChangedListener() {

				// On failure mOffsetTime stays at 6000 ms.
				public void onError(Throwable ex) {
					ex.printStackTrace();
				}

				public void onChanged() {
					GameListTO to = detail.getData();
					// Only a response with a games list is written to history, but the splash
					// length drops back to 3000 ms either way.
					if (to != null && to.games != null)
						GameUtil.writeHistory(to.games, SplashActivity.this, false);
					mOffsetTime = Time_Millis;
				}
			});
			detail.startLoad();
		}
	}
	
}
