/*
 * Base class for asynchronous data requests, carrying the loading dialog and the callbacks a
 * request reports through. onStartLoading shows a dialog before the work, subclasses receive the
 * result in onSuccess or onSucess4JSONObject, and onLoaded dismisses the dialog. onError only
 * prints by default, and reLogin clears the session and sends the user back to HomeActivity when
 * the server rejects it.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;

public abstract class AbstractDataCallback<T>{
	private Context mContext;
	private ProgressDialog mDialog;
	
	/**
	 * @param dialog 传入空时，将使用baseactivity中的dialog，尽量做到全应用singleton
	 */
	public AbstractDataCallback(ProgressDialog dialog, Context context) {
		mDialog = dialog;
		mContext = context;
	}
	
	/**
	 * With no dialog given, this casts mContext to BaseActivity to borrow its shared dialog, so
	 * the context must be a BaseActivity. A fresh indeterminate dialog is built only when that one
	 * is null, and the chosen dialog is kept for later calls.
	 */
	public void onStartLoading(){
		if(mDialog == null){
			ProgressDialog LoadingDialog = ((BaseActivity)mContext).getmLoadingDialog();
			if(LoadingDialog!=null){
				mDialog = LoadingDialog;
			}else{
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("正在处理中，请稍候…");
				mDialog.setIndeterminate(true);   
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
			}
		}
		mDialog.show();
	}
	
	/**
	 * Returns false before onStartLoading has supplied a dialog.
	 */
	public boolean isLoading(){
		return mDialog!=null?mDialog.isShowing():false;
	}
	
	/**
	 * 加载成功方法
	 */
	public abstract void onSuccess(T t);
	
	/**
	 * 带结果码和结果信息的成功回调
	 */
	public void onSucess4JSONObject(T t,int resultCode,String resultMsg){
		
	}
	
	/**
	 * 加载结束
	 */
	public void onLoaded(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	/**
	 * 加载失败方法
	 * @param throwable
	 */
	public void onError(Throwable throwable){
		// Subclasses override this to report failures; the default only prints the stack trace.
		throwable.printStackTrace();
	}
	
	/**
	 * 需要重新登录
	 */
	public void reLogin(){
		// Marks the app logged out, tells the current HomeActivity to log out, and starts the
		// checkout service with a broadcast PendingIntent and the app uid. It then sets the stored
		// APPUID to -1, stops polling for new messages, opens HomeActivity with a toast, and
		// removes the stored and in-memory token.
		JaltenorApp.isLogin = false;
		if(JaltenorApp.get().getCurrentActivity()!=null&&JaltenorApp.get().getCurrentActivity() instanceof HomeActivity){
		   ((HomeActivity)JaltenorApp.get().getCurrentActivity()).onLoginOut();
		}
		Intent checkoutIntent = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT");
		checkoutIntent.setClassName(JaltenorApp.get().getCurrentActivity().getApplicationContext(), DmcsService.class.getName());
		checkoutIntent.putExtra("app", PendingIntent.getBroadcast(JaltenorApp.get().getCurrentActivity(), 0, new Intent(JaltenorApp.get().getCurrentActivity(), MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		checkoutIntent.putExtra("appUid", String.valueOf(JaltenorApp.get().uid));
		JaltenorApp.get().getCurrentActivity().startService(checkoutIntent);
		PreferenceUtil preferenceUtil =PreferenceUtil.getInstance(JaltenorApp.get());
		preferenceUtil.saveLong("APPUID", -1L);
		JaltenorApp.get().stopCheckNewMsg();
		Intent mintent = new Intent();
		mintent.setClass(mContext, HomeActivity.class);
		mContext.startActivity(mintent);
		Toast.makeText(mContext, "您的当前会话已失效，请重新登录", Toast.LENGTH_SHORT).show();
		preferenceUtil.getString("USERNAME", "");
		preferenceUtil.remove("TOKEN");
		JaltenorApp.token = null;
		
	}
	
	
	
}
