/*
 * Wraps each subclass screen in a shared frame: onCreate puts the title bar, the bottom slide bar
 * and the view from getMainViewInOnCreateMethod into the main layout. onResume may swap in a view
 * from getMainView, re-adds the loading bar, runs the one-time upgrade and uninstall prompts and
 * syncs the message and IM badges. The exit and connectivity receivers are registered through
 * JaltenorApp in onCreate and released, with the count listener, in onDestroy. The static
 * JaltenorApp.isVisible flag is set on create and cleared on stop, and a RESULT_OK from any
 * started activity logs the user out and opens the login screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.db.DataStore;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.ForceUpgradeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.BaseRelativeLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.NavigationBarWidget;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SlideNavigationBar;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UninstallDialogLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UpgradeDialog;
import com.jaltenor.trade.assistor.wojiaomt.util.ApkUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	protected static final String TAG = BaseActivity.class.getSimpleName();
	/** 主界面的根布局 */
	protected BaseRelativeLayout mainLayout;

	/**
	 * onCreate looks this bar up only while it is still null, so a value assigned before onCreate
	 * runs is kept.
	 */
	protected SlideNavigationBar  bottomNavigationBar;
	/** 子类传入的要操作的view,也即屏幕中间显示的view */
	private View mainView;
	/** bottomNavigationBar与mainView之间的margin像素距离 */
	protected int bottomMargin = -10;

	/** 标题栏 */
	private NavigationBarWidget navigationBarWidget;
	/** 等待系统加载过程、页面加载跳转 */
	private ProgressBar loadingBar;
	/** 等待返回更新 */
	private ProgressDialog mLoadingDialog;

	private Context mContext;
	private PackageInfo mPackageInfo;

	/** 用于包名监听 */
	private static final String CUSTOMIZE_PACKNAME = "com.jaltenor.trade.assistor";
	private RelativeLayout mActivityLayout;

	private boolean fromNotification;

	/**
	 * Both bars must be found before the subclass view is placed, because its layout rules refer
	 * to their ids; mainLayout joins the activity layout only at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fromNotification = getIntent().getBooleanExtra("fromNotification", false);
		// Screens opened from a notification leave JaltenorApp.isVisible as it was; the flag is
		// written before super.onCreate.
		if (!fromNotification) {
			setGestureInOnCreate(true);
		}
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.main);
		mActivityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
		mainLayout = (BaseRelativeLayout) View.inflate(this, R.layout.base, null);
		navigationBarWidget = (NavigationBarWidget) mainLayout.findViewById(R.id.navigationbarWidget);
		if (bottomNavigationBar == null) {
			bottomNavigationBar = (SlideNavigationBar) mainLayout.findViewById(R.id.bottom_navigationbar);
		}

		// 子类实现的方法有的会返回一个界面,有的会调用直接可以改变UI元素的方法
		View view = getMainViewInOnCreateMethod();
		// A null result means the subclass supplies its view through getMainView in onResume
		// instead.
		if (view != null) {
			this.mainView = view;
			this.mainView.setBackgroundResource(R.drawable.bg_base);
			RelativeLayout.LayoutParams detailViewLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);// 选择->页面填空
			detailViewLP.bottomMargin =  ZoomUtil.getIntForScalY(bottomMargin);
			// These two rules stretch the view between the title bar and the bottom bar.
			detailViewLP.addRule(RelativeLayout.ABOVE, bottomNavigationBar.getId());
			detailViewLP.addRule(RelativeLayout.BELOW, navigationBarWidget.getId());
			this.mainView.setLayoutParams(detailViewLP);// 设置控件高度
			mainLayout.addView(this.mainView);
		}

		mainLayout.setOnKeyboardStateChangedListener(new BaseRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// 键盘显示
				case -3:
					// Posting with a 1 ms delay runs the change on a later turn of the main loop
					// rather than inside the keyboard callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomNavigationBar.setVisibility(View.GONE);
						}
					}, 1);
					break;
				// 键盘隐藏
				case -2:
					// After the keyboard hides, the bottom bar stays hidden while JaltenorApp's
					// recorded current activity is WebviewActivity or GameItemActvity.
					if (!WebviewActivity.class.getCanonicalName().equals(JaltenorApp.get()
							.mCurrentActivityClassName)
							&& !GameItemActvity.class.getCanonicalName().equals(JaltenorApp.get()
								.mCurrentActivityClassName)) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomNavigationBar.setVisibility(View.VISIBLE);
						}
					}, 1);

					}
				}
			}
		});

		// 注册监听网络状态的广播
		registerNetWorkStateReciever();
		// 注册退出广播
		registerSystemReceiver();
		// 初始化加载进度条
		RelativeLayout.LayoutParams loadingBarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The bar starts hidden and is not added here; onResume adds it each time.
		loadingBar = new ProgressBar(this);
		loadingBar.setVisibility(View.GONE);
		loadingBar.setLayoutParams(loadingBarLP);
		loadingBar.setFocusable(true);
		loadingBar.setFocusableInTouchMode(true);

		// Built eagerly; setLoadingBarVisibility rebuilds it with the same settings if it is ever
		// null.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("正在处理中，请稍候…");
		mLoadingDialog.setIndeterminate(true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);

		mActivityLayout.addView(mainLayout);
	}

	public ProgressDialog getmLoadingDialog() {
		return mLoadingDialog;
	}

	public ProgressBar getLoadingBar() {
		return loadingBar;
	}

	/**
	 * 控制在onCreate中添加的手势
	 * 
	 * @param isVisible
	 */
	protected void setGestureInOnCreate(boolean isVisible) {
		// Writes the static flag shared by all screens, so the last writer wins.
		JaltenorApp.isVisible = isVisible;
	}

	/**
	 * 由子类实现，返回提供的界面
	 * 
	 * @return
	 */
	protected View getMainViewInOnCreateMethod() {
		// The default returns null, leaving the view to getMainView.
		return null;
	}

	/**
	 * 由子类实现，返回提供的界面（这里更适合操作UI元素，而不是返回一个View）<br/>
	 * 其实在创建界面的函数里面是可以操作UI元素的
	 */
	protected abstract View getMainView();

	/**
	 * @return 父布局(包含标题栏和子界面)
	 * @see mainLayout
	 */
	public RelativeLayout getParentView() {
		return mainLayout;
	}

	public RelativeLayout getActivityLayout() {
		return mActivityLayout;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		// Receivers registered in onCreate, the count listener added in onResume and the app's
		// entry for this screen are released here, so no destroyed screen stays with the app.
		unregisterSystemReceiver();
		unRegisterNetWorkStateReciever();
		JaltenorApp.get().getNewMsgSettings().removeListener(newMsgListener);
		JaltenorApp.get().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 会话失效时跳到登录界面
	 */
	protected void reLogin() {
		// Starts the login screen without finishing this one.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity2.class);

		startActivity(intent);

		Toast.makeText(this, "您的当前会话已失效，请重新登录", Toast.LENGTH_SHORT).show();
	}

	private NewMsgSettings.NewMsgListener newMsgListener = new NewMsgSettings.NewMsgListener() {
		// The count text is set before the branch, so zero still writes "0" to the badge before
		// hiding it. A positive count shows the badge, and when logged out the badge is hidden
		// whatever the count.
		@Override
		public void onMsgCntChange(int cnt) {

			bottomNavigationBar.mMessageBadge.setText(cnt + "");
			
			if (cnt > 0) {
				bottomNavigationBar.mMessageBadge.show(false);
			}
			else {
				if (bottomNavigationBar.mMessageBadge.isShown()) {
					bottomNavigationBar.mMessageBadge.increment(1);
				}
				bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
			}

			if (!JaltenorApp.isLogin) {
				bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
			}
		}

		// The same steps as onMsgCntChange, applied to the IM badge.
		@Override
		public void onImCntChange(int cnt) {

			bottomNavigationBar.mIMBadge.setText(cnt + "");
			if (cnt > 0) {
				bottomNavigationBar.mIMBadge.show(false);
			}
			else {
				if (bottomNavigationBar.mIMBadge.isShown()) {
					bottomNavigationBar.mIMBadge.increment(1);
				}

				bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
			}

			if (!JaltenorApp.isLogin) {
				bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Removing and re-adding keeps loadingBar as mainLayout's last child so it draws above the
	 * main view; addView throws if the bar still has a parent.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// 移除旧的view
		View mainViewOnResume = getMainView();
		// The old view is dropped only when a replacement is supplied; a null from getMainView
		// keeps the view from onCreate.
		if ((mainViewOnResume != null) && (this.mainView != null)) {
			mainLayout.removeView(this.mainView);
		}
		if (loadingBar != null) {
			mainLayout.removeView(loadingBar);
		}
		if (mainViewOnResume != null) {
			this.mainView = mainViewOnResume;
			this.mainView.setBackgroundResource(R.drawable.bg_base);
			// Unlike onCreate, no bottomMargin is applied here.
			RelativeLayout.LayoutParams detailViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			detailViewLP.addRule(RelativeLayout.ABOVE, bottomNavigationBar.getId());
			detailViewLP.addRule(RelativeLayout.BELOW, navigationBarWidget.getId());
			this.mainView.setLayoutParams(detailViewLP);
			mainLayout.addView(mainView);
		}

		// 重新添加加载进度条
		mainLayout.addView(loadingBar);

		// 提示更新
		if (JaltenorApp.isFirstCreatActivity) {
			// The prompt belongs to this screen, which subclasses make current only after this call.
			JaltenorApp.get().setCurrentActivity(this);
			PreferenceUtil pu = PreferenceUtil.getInstance(this);
			// The default of -1 stands for no stored upgrade code; a stored 12 against version
			// code 10 prompts, and UPGRADE_FORCE equal to 1 picks the forced screen over the
			// dialog.
			if (pu.getInt("UPGRADE_CODE", -1) > JaltenorApp.get().getApiContext().getVersionCode()) {
				if (pu.getInt("UPGRADE_FORCE", 0) == 1) {// 强制升级
					startActivity(new Intent(this, ForceUpgradeActivity.class));
				}
				else {
					DialogHelper.showUpgradeDialog(new UpgradeDialog(JaltenorApp.get().getCurrentActivity()), this);
				}

			}
			// Only a build whose package is exactly CUSTOMIZE_PACKNAME searches with that name
			// plus a dot; a non-null PackageInfo is kept for promptUninstall.
			if (JaltenorApp.get().getPackageName().equals(CUSTOMIZE_PACKNAME)) {
				mPackageInfo = ApkUtils.UninstallPackName(this, CUSTOMIZE_PACKNAME + ".");
				if (mPackageInfo != null) {
					promptUninstall();
				}
			}

		}
		// Cleared after the first resume of any screen, so the block above runs once per process
		// unless the uninstall confirm sets it back to true.
		JaltenorApp.isFirstCreatActivity = false;

		if (JaltenorApp.isLogin) {
			// 读取消息数
			NewMsgSettings newMsgSettings = JaltenorApp.get().getNewMsgSettings();
			int newMsgCnt = (JaltenorApp.isLogin) ? newMsgSettings.getNewMsgCnt(): -1;
			
			if (newMsgCnt > 0) {
				bottomNavigationBar.mMessageBadge.setText(newMsgCnt + "");
				bottomNavigationBar.mMessageBadge.show(false);
			}
			else {
				if (bottomNavigationBar.mMessageBadge.isShown()) {
					bottomNavigationBar.mMessageBadge.increment(1);
				}

				bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
			}
			int newIMCnt = (JaltenorApp.isLogin) ? newMsgSettings.getNewIMCnt() : -1;
	

			if (newIMCnt > 0) {
				bottomNavigationBar.mIMBadge.setText(newIMCnt + "");
				bottomNavigationBar.mIMBadge.show(false);
			}
			else {
				if (bottomNavigationBar.mIMBadge.isShown()) {
					bottomNavigationBar.mIMBadge.increment(1);
				}
				bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
			}

			// Stays attached until onDestroy removes it.
			newMsgSettings.addNewMsgListener(newMsgListener);

		}else{
			// When logged out, both badges are hidden and no listener is added.
			bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
			bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册退出广播
	 */
	protected void registerSystemReceiver() {
		// An "EXIT" broadcast sent through JaltenorApp's local receivers finishes every screen
		// that registered here.
		IntentFilter exitFilter = new IntentFilter("EXIT");
		JaltenorApp.get().registerLocalReceiver(exitFilter, exitReceiver);
	}

	/**
	 * 解除退出广播
	 */
	protected void unregisterSystemReceiver() {
		JaltenorApp.get().unregisterLocalReceiver(exitReceiver);
	}

	/**
	 * Drives mLoadingDialog, not the loadingBar view: VISIBLE shows the dialog if it is not
	 * already showing, and any other value dismisses it if it is.
	 */
	public void setLoadingBarVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (mLoadingDialog == null) {
				mLoadingDialog = new ProgressDialog(this);
				mLoadingDialog.setMessage("正在处理中，请稍候…");
				mLoadingDialog.setIndeterminate(true);
				mLoadingDialog.setCancelable(true);

				mLoadingDialog.setCanceledOnTouchOutside(false);
			}
			if ((mLoadingDialog != null) && (!mLoadingDialog.isShowing())) {
				mLoadingDialog.show();
			}

		}
		else {
			if ((mLoadingDialog != null) && (mLoadingDialog.isShowing())) {
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * 移除加载进度条
	 */
	protected void removeLoadingBar() {
		// The bar stays off until the next onResume adds it back.
		mainLayout.removeView(loadingBar);
	}

	/**
	 * 注册监听网络状态的广播
	 */
	protected void registerNetWorkStateReciever() {
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		JaltenorApp.get().registerLocalReceiver(networkFilter, networkStateReceiver);
	}

	/**
	 * 解注监听网络状态的广播
	 */
	protected void unRegisterNetWorkStateReciever() {
		JaltenorApp.get().unregisterLocalReceiver(networkStateReceiver);
	}

	/**
	 * 收到退出广播时结束当前界面
	 */
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// beforeKill runs in each receiving screen before that screen finishes.
			JaltenorApp.get().beforeKill();
			BaseActivity.this.finish();
		}
	};

	/**
	 * 处理网络状态变化的广播
	 */
	protected BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On loss, polling for new messages stops; when the network returns, polling restarts
			// only for a logged-in user. Exceptions from either call are printed, so the hooks
			// still run.
			if (!Utils.isNetworkConnected(context)) {
				try {
					JaltenorApp.get().stopCheckNewMsg();
				} catch (Exception e) {

					e.printStackTrace();
				}

				NetWorkDisabled();
			}
			else {
				try {
					if (JaltenorApp.isLogin) {
						JaltenorApp.get().startCheckNewMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				NetWorkEnabled();
			}
		}
	};

	/**
	 * 网络有效时调用
	 */
	protected void NetWorkEnabled() {

	}

	/**
	 * 网络无效时调用
	 */
	protected void NetWorkDisabled() {

	}

	@Override
	protected void onStop() {
		// Any screen stopping clears the shared JaltenorApp.isVisible flag.
		setGestureInOnStop(false);
		super.onStop();
	}

	/**
	 * 控制在onStop中添加的手势
	 * 
	 * @param isVisible
	 */
	protected void setGestureInOnStop(boolean isVisible) {
		// Subclasses may override this to write a different value in onStop.
		JaltenorApp.isVisible = isVisible;
	}

	@Override
	protected void onStart() {
		// Dismisses the password confirm dialog before super.onStart runs.
		DialogHelper.dissmissInputPwConfirmDialog();
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Only resultCode is checked, so RESULT_OK from any request triggers a full logout: tables
		// and preferences are wiped, DmcsService gets a checkout intent carrying the uid and a
		// broadcast PendingIntent to MessageReceiver, and polling stops.
		if (resultCode == Activity.RESULT_OK) {

			JaltenorApp.isVisible = true;
			JaltenorApp.isLogin = false;
			DataStore.getInstance(this).deleteTables();
			PreferenceUtil.getInstance(this).clearData();
			Intent i = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT");
			i.setClassName(getApplicationContext(), DmcsService.class.getName());
			i.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(this, MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
			i.putExtra("appUid", String.valueOf(JaltenorApp.get().uid));
			startService(i);

			// Written after clearData, so the -1 survives the wipe.
			PreferenceUtil.getInstance(JaltenorApp.get()).saveLong("APPUID", -1L);
			JaltenorApp.get().stopCheckNewMsg();
			Intent intent = new Intent();
			// Launched from the app's current activity, which need not be this one.
			intent.setClass(JaltenorApp.get().getCurrentActivity(), LoginActivity2.class);
			JaltenorApp.get().getCurrentActivity().startActivity(intent);

			Logger.w(TAG, "则删除之前保存的全部登录信息，跳到登录页");
			Toast.makeText(BaseActivity.this, R.string.error5times, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取底部的导航条
	 * 
	 * @return
	 */
	public SlideNavigationBar getBottomNavigationBar() {
		return this.bottomNavigationBar;
	}

	public NavigationBarWidget getNavigationBarWidget() {
		return this.navigationBarWidget;
	}


	/**
	 * 提示卸载已安装的同名前缀应用
	 */
	private void promptUninstall() {
		// 调用DialogHelper的统一提示框
		PackageManager pManager = getPackageManager();
		// The found app's label fills both the content text and the confirm text.
		String name = pManager.getApplicationLabel(mPackageInfo.applicationInfo).toString();
		UninstallDialogLayout mDialogLayout = new UninstallDialogLayout(mContext);
		mDialogLayout.setWebContent(name);
		mDialogLayout.seConfirmContent(name);

		DialogHelper.showUninstallDialog(mDialogLayout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//第一次更新时候，恢复状态
				JaltenorApp.isFirstCreatActivity=true;
				DialogHelper.dissmissuninstallDialog();

				// Requests removal of the package found in onResume through a "package:" URI; the
				// flag reset above makes the next onResume check upgrade and uninstall again.
				ApkUtils.Uninstall(mContext, "package:" + mPackageInfo.packageName);

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((DialogHelper.uninstallDialog != null) && DialogHelper.uninstallDialog.isShowing()) {
					DialogHelper.dissmissuninstallDialog();
				}

			}
		}, keylistener);
		// Outside taps don't close the dialog; only its buttons, or the back key through
		// keylistener, do.
		DialogHelper.uninstallDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 监听系统返回键
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only the first back press (repeat count 0) is consumed, returning true so the
			// dialog's own back handling is skipped; other keys return false.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				if ((DialogHelper.uninstallDialog != null) && DialogHelper.uninstallDialog.isShowing()) {
					DialogHelper.dissmissuninstallDialog();
				}
				flag = true;

			}
			return flag;
		}
	};
}
