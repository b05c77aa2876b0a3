/*
 * Turns a push-message broadcast into a notification. Broadcasts are dropped if they name another
 * package, lack an appUid, or carry an appUid that differs from the logged-in uid or the stored
 * APPUID. For an "upgrade" message, doUpgradeNotice and setUpgradeInfo save its fields to
 * preferences. The same intent is then pointed at an activity chosen from clz and the login state,
 * and passed with the title and body to NoticeManager.notice.
 */
package com.jaltenor.trade.assistor.wojiaomt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.UpgradeTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.IMActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.MessageListActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.NoticeManager;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

public class MessageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The match ignores case. A missing packageName extra never equals the package name, so
		// that message is dropped.
		if(!context.getPackageName().equalsIgnoreCase(intent.getStringExtra("packageName"))){
			return;
		}
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("body");
		
		String appUid = intent.getStringExtra("appUid");
		
		// -1 means no stored uid. Only a positive value takes part in the uid check below.
		long myUid =  PreferenceUtil.getInstance(context).getLong("APPUID", -1L);
		
		/**
		 * 登录用户uid
		 */
		long loginUid = -1;
		JaltenorApp app = JaltenorApp.get();
		if (app != null){
			loginUid = app.uid;
		}
		
		
		// A null or blank appUid ends processing here, so the condition at the next check always
		// holds.
		if (appUid == null){
			return;
		}else{
			if (appUid.trim().length() == 0){
				return;
			}
		}
		
		if (appUid != null && appUid.trim().length() > 0){
			// A non-numeric appUid makes Long.valueOf throw NumberFormatException.
			long targetUid = Long.valueOf(appUid);

			// Example: loginUid 42 with appUid "43" is dropped. loginUid -1 (no app, or no uid)
			// skips this check.
			if (loginUid > 0 && loginUid != targetUid){
				return;
			}
			
			if (myUid > 0 && myUid != targetUid){
				return;
			}
		}
		
		String clz = intent.getStringExtra("clz");
		// Upgrade data is saved before the notification is built. doUpgradeNotice returns without
		// saving if any required extra is blank.
		if ("upgrade".equals(clz)){
			doUpgradeNotice(intent);
		}
		
		// This same intent becomes the notification's target, so the flag and the extras below
		// travel with it.
		intent.putExtra("fromNotification", true);
		
		if(app != null && JaltenorApp.isLogin)
        {
            // Records whether the app is in the foreground in JaltenorApp.isVisible before the
            // target is chosen.
            if(JaltenorApp.get().isNotBackgroundRunning())
            {
                JaltenorApp.isVisible = true;
            }else
            {
                JaltenorApp.isVisible = false;
            }
            if("im".equals(clz)){
				//进入IM界面时携带会话key
				String sessionKey = intent.getStringExtra("sessionKey");
				if(sessionKey != null && !sessionKey.isEmpty()){
					intent.putExtra("KEY_SESSIONKEY",sessionKey);
				}
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "IM_ACTIVITY");
            	intent.setClass(context, IMActivity.class);
            }else if("message".equals(clz)){
            	intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MESSAGE_LIST_ACTIVITY");
            	intent.setClass(context, MessageListActivity.class);
            }else if("upgrade".equals(clz)){
            	intent.setClass(context, HomeActivity.class);
            }else if("webview".equalsIgnoreCase(clz)) {
            	String url = intent.getStringExtra("url");
            	intent.setClass(context, HomeActivity.class);
            	if(url != null && url.trim().length() > 0){
            		intent.setClass(context, WebviewActivity.class);
            	}
            }else{
            	intent.setClass(context, HomeActivity.class);
            }
        }
		// When not logged in, im, message and unknown types go to LoginActivity2 with
		// KEY_INTENT_WHICH_ACTIVITY set. Upgrade and webview are routed the same way as when
		// logged in. If app is null, neither branch runs.
		if(app != null && !JaltenorApp.isLogin)
        {
        	if("im".equals(clz)){
				//进入IM界面时携带会话key
				String sessionKey = intent.getStringExtra("sessionKey");
				if(sessionKey != null && !sessionKey.isEmpty()){
					intent.putExtra("KEY_SESSIONKEY",sessionKey);
				}
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "IM_ACTIVITY");
            	intent.setClass(context, LoginActivity2.class);
            }else if("message".equals(clz)){
            	intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MESSAGE_LIST_ACTIVITY");
            	intent.setClass(context, LoginActivity2.class);
            }else if("upgrade".equals(clz)){
            	intent.setClass(context, HomeActivity.class);
            }else if("webview".equalsIgnoreCase(clz)) {
            	String url = intent.getStringExtra("url");
            	intent.setClass(context, HomeActivity.class);
            	if(url != null && url.trim().length() > 0){
            		intent.setClass(context, WebviewActivity.class);
            	}
            }else{
            	intent.setClass(context, LoginActivity2.class);
            }
        }
		
		// When app is null, the intent reaches here without a class set by this method.
		NoticeManager.notice(title, text, intent,context);
	}
	
	/**
	 * 应用更新通知处理
	 */
	private void doUpgradeNotice(Intent intent){
		// All five extras must be non-blank. Any blank one leaves preferences unchanged.
		UpgradeTO to = new UpgradeTO();
		String versionCode = intent.getStringExtra("versionCode");
		if (versionCode == null || versionCode.trim().length() == 0){
			return;
		}
		String versionName = intent.getStringExtra("versionName");
		if (versionName == null || versionName.trim().length() == 0){
			return;
		}
		String upgradeUrl = intent.getStringExtra("upgradeUrl");
		if (upgradeUrl == null || upgradeUrl.trim().length() == 0){
			return;
		}
		String info = intent.getStringExtra("info");
		if (info == null || info.trim().length() == 0){
			return;
		}
		String isForceUpdate = intent.getStringExtra("isForceUpdate");
		if (isForceUpdate == null || isForceUpdate.trim().length() == 0){
			return;
		}
		
		to.info = info;
		// Non-numeric versionCode or isForceUpdate text makes parseInt or parseShort throw
		// NumberFormatException.
		to.versionCode = Integer.parseInt(versionCode);
		to.versionName = versionName;
		to.upgradeUrl = upgradeUrl;
		
		to.isForceUpgrade = Short.parseShort(isForceUpdate);
		
		setUpgradeInfo(to);
	}
	
	private void setUpgradeInfo(UpgradeTO upgradeTO){
		PreferenceUtil pu = PreferenceUtil.getInstance(JaltenorApp.get().getContext());
		// A pushed version that differs from the running app's version code clears UPGRADE_IGNORE.
		if (upgradeTO.versionCode != JaltenorApp.get().getApiContext().getVersionCode()){
			pu.saveBoolean("UPGRADE_IGNORE", false);
		}
		
		pu.saveInt("UPGRADE_CODE", upgradeTO.versionCode);
		pu.saveString("UPGRADE_NAME", upgradeTO.versionName);
		pu.saveString("UPGRADE_INFO", upgradeTO.info);
		
		String tmpUrl = upgradeTO.upgradeUrl;
		// Appends the device id d=getImei(). "a.apk?x=1" gets "&d=…" and "a.apk" gets "?d=…". A
		// URL starting with "?" matches neither branch and is saved unchanged.
		if (tmpUrl != null && tmpUrl.trim().length() > 0 && tmpUrl.indexOf("?") > 0){
			tmpUrl = tmpUrl + "&" + "d=" + JaltenorApp.get().getImei();
		}else if (tmpUrl != null && tmpUrl.trim().length() > 0 && tmpUrl.indexOf("?") == -1){
			tmpUrl = tmpUrl + "?" + "d=" + JaltenorApp.get().getImei();
		}
		pu.saveString("UPGRADE_URL", tmpUrl);
		
		pu.saveInt("UPGRADE_FORCE", upgradeTO.isForceUpgrade);
	}

}
