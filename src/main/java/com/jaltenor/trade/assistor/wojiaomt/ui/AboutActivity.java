/*
 * Shows an AboutLayout screen titled 关于我们 and registers itself as the app's current activity on
 * every resume.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Intent;
import android.view.View;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.AboutLayout;

public class AboutActivity extends BaseActivity {

	@Override
	protected View getMainView() {
		
		return new AboutLayout(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// The title bar button calls onBackPressed, so it behaves like the system back key.
		getNavigationBarWidget().setCustomStyle("关于我们", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivity(intent);
	}
	
	
	
}
