/*
 * Shows the stored upgrade text in a ForceUpgradeLayout inside a scroll view. Confirm hands the
 * download to UpgradeManager, while cancel, the title back button and the system back key all go
 * to onBackPressed, which sends the exit broadcast instead of closing this screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ForceUpgradeLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.UpgradeManager;

import BroadcastHelper.BroadcastHelper;

/**
 * Forced upgrade: the only ways out are updating or leaving the app. Back and "暂不更新" close
 * every screen, and the bottom bar is hidden so no tab leads past this screen.
 */
public class ForceUpgradeActivity extends BaseActivity {

	@Override
	protected View getMainViewInOnCreateMethod() {
		ForceUpgradeLayout layout = new ForceUpgradeLayout(this);
		// The UPGRADE_INFO preference, or an empty string when none is stored.
		layout.setWebInfo(PreferenceUtil.getInstance(this).getString("UPGRADE_INFO", ""));
		layout.setConfirm(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpgradeManager.getInstance().downAPK(ForceUpgradeActivity.this);
			}
		});
		layout.setCancel(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		return scrollView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("版本更新", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Hidden again on every resume, after super.onResume.
		getBottomNavigationBar().setVisibility(View.GONE);
	}

	/** Leaves the app as HomeActivity's double back does. */
	@Override
	public void onBackPressed() {
		// No super call, so back never uncovers the screen underneath.
		BroadcastHelper.sendExit();
		JaltenorApp.isDoubleExit = true;
	}
}
