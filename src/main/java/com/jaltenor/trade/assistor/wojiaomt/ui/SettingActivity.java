/*
 * Builds the settings screen and keeps its toggles in step with values held by PreferenceUtil.
 * When the base class asks for the main view during onCreate, the layout is inflated, its widgets
 * are looked up, the stored values are shown, and click listeners are attached, in that order. The
 * notice toggle writes FOLLOW_SYSTEM_NOTICE. The silent-time toggle writes a start and end in
 * minutes, and it only acts while notices are on. Other rows open the about and feedback screens,
 * run an upgrade check, or show a logout dialog, and leaving by back or by the navigation bar
 * starts AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.constant.NoticeKey;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.LogoutConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UpgradeDialog;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

public class SettingActivity extends BaseActivity{
	private RelativeLayout mTimeLayout;
	private TextView mTimeAreaPrompt;
	private RelativeLayout mUpgradeLayout;	
	private RelativeLayout mAboutLayout;
	private RelativeLayout mFeedback;
	private Button mOutLogin;
	private boolean mGestureIsOpenFlag = true;
	private Context mContext;
	private PreferenceUtil mUtil;
	private ImageView mInfoRemindOpenOrClose;
	/**
	 * Mirrors the stored FOLLOW_SYSTEM_NOTICE value once setModleNotice has run; the silent-time
	 * row reacts to clicks only while it is true.
	 */
	private boolean mNoticeFlag = true;
	private View mView;
	private TextView mUpgradePrompt;
	private ImageView mIvTopboxTime;
	/**
	 * Starts false for every new instance, so the first click on the time row always writes the
	 * 23:00 to 8:00 window, whatever was stored before.
	 */
	private boolean mIsTime;


	@Override
	protected View getMainView() {
		// The view is supplied through getMainViewInOnCreateMethod instead, so this returns null.
		return null;
	}

	public static final int setGFlagResultCode = 101;
	public static final int setGResultCode = 102;
	
	

	@Override
	protected View getMainViewInOnCreateMethod() {	
		// init must run first: initdata and setEvent use the widgets it looks up, and mView is
		// null until it has run.
		init();
		initdata();
		setEvent();		
		return mView;
	}
	private void init(){
		mContext = this;
		mView = View.inflate(this, R.layout.setting_activity, null);
		mInfoRemindOpenOrClose =(ImageView)mView.findViewById(R.id.setting_linearlayout_topbox_Info_OpenOrClose);
		mTimeLayout = (RelativeLayout)mView.findViewById(R.id.setting_linearlayout_topbox_time);
		mTimeAreaPrompt = (TextView)mView.findViewById(R.id.Setting_Push_Notifications_TimeArea_Prompt_Id);
		mUpgradeLayout=(RelativeLayout)mView.findViewById(R.id.setting_linearlayout_bottombox_upgrade);
		mUpgradePrompt = (TextView)mView.findViewById(R.id.setting_linearlayout_bottombox_upgrade_prompt);
		mAboutLayout = (RelativeLayout)mView.findViewById(R.id.setting_linearlayout_bottombox_about);
		mFeedback = (RelativeLayout)mView.findViewById(R.id.setting_linearlayout_feedback);
		mOutLogin = (Button) mView.findViewById(R.id.setting_logout);
		mIvTopboxTime = (ImageView) mView.findViewById(R.id.iv_setting_linearlayout_topbox_time);
	}
	private void initdata(){
		mUtil = PreferenceUtil.getInstance(mContext);
		// Shows the stored silent-time text, or the default 23:00 to next-day 8:00 text if none
		// was saved.
		mTimeAreaPrompt.setText(mUtil.getString("SILENCE_NOTICE_TIME", "今日23:00--次日8:00"));
		setModleNotice();
		if (TextUtils.isEmpty(mUtil.getString("GesturePw", ""))) {
			
		}
		
		// The default -1 is below any real version code, so the upgrade marker stays hidden until
		// a newer code has been stored; for example, a stored 12 against an installed 11 shows it.
		int newCode = mUtil.getInt("UPGRADE_CODE", -1);
		if(newCode>JaltenorApp.get().getApiContext().getVersionCode())
			mUpgradePrompt.setVisibility(View.VISIBLE);
		
	}
	private void setEvent(){
		mInfoRemindOpenOrClose.setOnClickListener(mInfoRemindOpenOrCloseListener);
		mTimeLayout.setOnClickListener(mTimeLayoutListener);
		mUpgradeLayout.setOnClickListener(mUpgradeLayoutListener);
		mAboutLayout.setOnClickListener(mAboutLayoutListener);
		mOutLogin.setOnClickListener(mOutLoginListener);
		mFeedback.setOnClickListener(mFeedbackListener);
		mIvTopboxTime.setOnClickListener(mTimeLayoutListener);
		mInfoRemindOpenOrClose.setOnClickListener(mInfoRemindOpenOrCloseListener);
	}	
	/**
	 * Writes mGestureIsOpenFlag under KEY_GESTURE_PW_ISOPEN.
	 */
	private void saveGestureIsOpenFlag(){
		PreferenceUtil ps = PreferenceUtil.getInstance(mContext);
		ps.saveBoolean("KEY_GESTURE_PW_ISOPEN", mGestureIsOpenFlag);
	}
	
	/**
	 * Persists the flag and then reads it back through setModleNotice, so mNoticeFlag always ends
	 * equal to the stored value.
	 */
	private void saveModleNotice() {
		mUtil.saveBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), mNoticeFlag);
		setModleNotice();
	}
	
	private void setModleNotice() {
		// A missing key reads as false, so notices start off until the toggle is first used.
		boolean noticeState = mUtil.getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), false);
		mNoticeFlag = noticeState;
		boolean fllowState = mUtil.getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), false);	
		mUtil.getBoolean(NoticeKey.RING_NOTICE.name(), false);
		mUtil.getBoolean(NoticeKey.SHOCK_NOTICE.name(), false);		
		if(mNoticeFlag&&fllowState){
		}
	}
	
	OnClickListener mInfoRemindOpenOrCloseListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (mNoticeFlag) {
				mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_close_setting);
				mNoticeFlag = false;
			} else {
				mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_open_setting);
				mNoticeFlag = true;
			}
			// The drawable is swapped before saving; saving then reloads mNoticeFlag from storage.
			saveModleNotice();
		}
	};
	
	OnClickListener mTimeLayoutListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(mNoticeFlag){
				//true 保存屏蔽时间，再点一次取消（起止相同，即没有屏蔽时段）
				PreferenceUtil pu = PreferenceUtil.getInstance(JaltenorApp.get().getCurrentActivity());
				mIsTime = !mIsTime;
				// Times are minutes after midnight: 23*60 = 1380 and 8*60 = 480; turning the
				// window off writes 0 for both.
				pu.saveInt("SILINCE_STARTTIME", mIsTime ? 23*60 : 0);
				pu.saveInt("SILINCE_ENDTIME", mIsTime ? 8*60 : 0);
				// The same label is written on both branches, so only the two integers record
				// whether the window is on.
				pu.saveString("SILENCE_NOTICE_TIME", "今日23：00--次日8:00");
				if (mIsTime) {
					mIvTopboxTime.setImageResource(R.drawable.message_checked);
				} else {
					mIvTopboxTime.setImageResource(R.drawable.message_unchecked);
				}
				
			}
		}
	};
	
	OnClickListener mUpgradeLayoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The callback runs after Utils.saveUpgradeInfo, and the newest code is read fresh
			// from preferences rather than reused from initdata.
			Utils.saveUpgradeInfo(new Runnable(){
			
				public void run() {
					int newCode = PreferenceUtil.getInstance(mContext).getInt("UPGRADE_CODE", -1);
					if(newCode>JaltenorApp.get().getApiContext().getVersionCode()){
						DialogHelper.showUpgradeDialog(new UpgradeDialog(mContext),mContext);
						System.gc();
					}else
						JaltenorApp.get().getHandler().postDelayed(new Runnable(){
							public void run() {
								Toast.makeText(mContext,"已是最新版本",Toast.LENGTH_SHORT).show();
						}
					}, 100);
				
				}
			});
		}
	};
	
	OnClickListener mAboutLayoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,AboutActivity.class);
			startActivity(intent);
		}
	};
	
	OnClickListener mOutLoginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogHelper.showLogoutConfirmDialog(new LogoutConfirmLayout(mContext));
		}
	};

	OnClickListener mFeedbackListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,FeedBackActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
	
		super.onResume();
		// Registers this screen as the current activity, which mTimeLayoutListener relies on for
		// its preferences context.
		JaltenorApp.get().setCurrentActivity(this);
		// The navigation bar's custom action opens AccountOverviewActivity, matching
		// onBackPressed.
		getNavigationBarWidget().setCustomStyle("设置", new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, AccountOverviewActivity.class);
				startActivity(intent);
			}
			
		});
	}
	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish this screen; it starts
		// AccountOverviewActivity instead.
		Intent intent = new Intent();
		intent.setClass(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped without reaching the base class.
		if (Activity.RESULT_OK == resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}



}
