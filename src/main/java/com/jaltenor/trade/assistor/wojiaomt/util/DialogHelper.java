/*
 * Builds and tracks the app's modal dialogs, each wrapping a caller-supplied custom layout or a
 * view built here, inside a Dialog attached to JaltenorApp's current activity. Most show methods
 * keep their dialog in a static field and build a new one only when that field is null or not
 * showing, so a second call while one is up does nothing; the matching dissmiss method closes it
 * again. Several unrelated show methods share logoutConfirmDialog, and the three
 * showConfirmCancaelDialog overloads share confirmCancelDialog, so only one dialog of each group
 * can be on screen at a time. The logout and time-area confirm handlers also write preferences,
 * start a service or activity, and send a broadcast.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import BroadcastHelper.BroadcastHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ConfirmCancaelLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ConfirmGameDeleteLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ConfirmGameUpdatePriceLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.DataTimeConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.IMEvaluateView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InfoMationConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InfoQAConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.LogoutConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderArbitrationConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderDifferenceConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SelectIdCardLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.TimeAreaDialog;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UninstallDialogLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UpdateConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UpgradeDialog;

/**
 * Every member is static, so the dialog references below are shared by all screens and outlive the
 * activity that built a dialog until destroy clears them.
 */
public class DialogHelper {

	
	/**
	 * Each field holds the last dialog built by its show method; the "null or not showing" guard
	 * in that method reads it to suppress duplicates while the dialog is visible.
	 */
	private static Dialog timeAreaDialog;
	private static Dialog upgradeDialog;
	/**
	 * Reused by showLogoutConfirmDialog, showInputPwConfirmDialog, showUpdateDialog,
	 * showSelectIdCardLayoutDialog and dataTimeConfirmDialog; whichever is showing blocks the
	 * others, and both dissmisslogoutConfirmDialog overloads and dissmissInputPwConfirmDialog
	 * close whichever one it is.
	 */
	private static Dialog logoutConfirmDialog;
	private static Dialog imageIMWebViewDialog;
	private static Dialog infoMationDialog;
	/**
	 * Shared by the three showConfirmCancaelDialog overloads, so a delete or price-update confirm
	 * cannot open while another of them is showing.
	 */
	private static Dialog confirmCancelDialog;
	/**
	 * These are public, so other classes can read or replace them directly, outside the show
	 * guards.
	 */
	public static Dialog uninstallDialog;
	public static Dialog orderDifferenceDialog;
	public static Dialog orderArbitrationDialog;
	public static Dialog evaluateDialog;
	public static Dialog qADialog;
	public static Dialog redeemPrizesDialog;
	
	/**
	 * Only drops the references; a dialog still on screen is not dismissed, and the next show call
	 * then builds a fresh dialog even if the old one is still visible.
	 */
	public static void destroy(){
		timeAreaDialog = null;
		upgradeDialog = null;
		logoutConfirmDialog = null;
		imageIMWebViewDialog = null;
		infoMationDialog = null;
		confirmCancelDialog = null;
		uninstallDialog = null;
		orderDifferenceDialog = null;
		orderArbitrationDialog = null;
		evaluateDialog = null;
		qADialog = null;
		redeemPrizesDialog = null;
	}
	
	/**
	 * Shows the url full screen in a WebView built on each call; JavaScript is switched on below,
	 * which is what this lint suppression covers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void showImageIMWebViewDialog(String url) {
		Context context = JaltenorApp.get().getCurrentActivity();
		// If the previous viewer is still showing, the new url is ignored rather than loaded into
		// it.
		if(imageIMWebViewDialog == null ||!imageIMWebViewDialog.isShowing()){ 
			imageIMWebViewDialog = new Dialog(context, R.style.dialog_with_title);
			imageIMWebViewDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			// The window is stretched to fill the screen in both directions; FILL_PARENT is the
			// older name for MATCH_PARENT.
			imageIMWebViewDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();//获取WebSettings对象
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
			// Built-in zoom controls together with a wide viewport let the page be zoomed inside
			// the full-screen window, while scroll bars stay hidden.
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			webView.loadUrl(url);
			imageIMWebViewDialog.setContentView(webView);
			imageIMWebViewDialog.show();
		}
	}
	
	public static void dissmissImageIMWebViewDialog() {
		if (imageIMWebViewDialog != null && imageIMWebViewDialog.isShowing()) {
			imageIMWebViewDialog.dismiss();
		}
	}
	
	public static void showLogoutConfirmDialog(LogoutConfirmLayout layout) {
		// Confirm runs the whole logout below; cancel only closes the dialog.
		if(logoutConfirmDialog == null ||!logoutConfirmDialog.isShowing()){ 
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the in-memory login flag first, then lets HomeActivity tear down its
					// own state only when it is the activity in front.
					JaltenorApp.isLogin = false;
					if(JaltenorApp.get().getCurrentActivity() != null && JaltenorApp.get().getCurrentActivity() instanceof HomeActivity) {
						((HomeActivity) JaltenorApp.get().getCurrentActivity()).onLoginOut();
					}
					// 登出清除本地保存APPUID相关信息
					Intent intentApp = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT");
					// The explicit class name sends the checkout action to DmcsService, and the
					// PendingIntent handed with it targets MessageReceiver; FLAG_IMMUTABLE stops
					// the holder of that PendingIntent from changing its contents.
					intentApp.setClassName(v.getContext().getApplicationContext(), DmcsService.class.getName());
					intentApp.putExtra("app", PendingIntent.getBroadcast(v.getContext(), 0, new Intent(v.getContext(), MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
					// Reads the uid from JaltenorApp, not from the APPUID preference, so resetting
					// the preference below does not change the value sent.
					intentApp.putExtra("appUid", String.valueOf(JaltenorApp.get().uid));
					v.getContext().startService(intentApp);
					
					PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(JaltenorApp.get());
					// APPUID is overwritten with -1 only after the checkout request carrying the
					// uid has been handed to the service.
					preferenceUtil.saveLong("APPUID", -1l);
					dissmisslogoutConfirmDialog();
					// 停止轮询
					JaltenorApp.get().stopCheckNewMsg();
					Intent intent = new Intent();  
					// Unlike the instanceof check above, this assumes getCurrentActivity is not
					// null; no finish call is made, so the current activity stays below the login
					// screen.
					intent.setClass(JaltenorApp.get().getCurrentActivity(), LoginActivity2.class);
					JaltenorApp.get().getCurrentActivity().startActivity(intent); 
					// 清除保存密码   更新token
					String username = preferenceUtil.getString("USERNAME", "");
					preferenceUtil.saveBoolean(username + "_IS_SAVE_PWD", false);
					
					// The token is cleared both in preferences and in memory, so neither one still
					// holds the old session.
					preferenceUtil.saveString("TOKEN", "");
					JaltenorApp.token = null;
				}
			});
			
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
			
		}
	}
	
	/**
	 * Does nothing when the dialog is null or already closed, so any cancel path may call it.
	 */
	public static void dissmisslogoutConfirmDialog() {
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}
	
	/**
	 * Hides the soft keyboard for et before closing; context must be an Activity or the cast
	 * throws ClassCastException, and whatever dialog currently sits in logoutConfirmDialog is the
	 * one closed.
	 */
	public static void dissmisslogoutConfirmDialog(Context context,EditText et) {
		InputMethodManager imm = (InputMethodManager)(((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE));  
		imm.hideSoftInputFromWindow(et.getWindowToken(),0); 
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}
	
	/**
	 * Like the other dissmiss methods, does nothing if the dialog was never shown or is already
	 * closed.
	 */
	public static void dissmissInfoMationDialog() {
		if (infoMationDialog != null && infoMationDialog.isShowing()) {
			infoMationDialog.dismiss();
		}
	}
	
	public static void dissmisQADialog() {
		if (qADialog != null && qADialog.isShowing()) {
			qADialog.dismiss();
		}
	}
	
	public static void dissmisRedeemPrizesDialog() {
		if (redeemPrizesDialog != null && redeemPrizesDialog.isShowing()) {
			redeemPrizesDialog.dismiss();
		}
	}
	
	public static void dissmissConfirmCancelDialog() {
		if (confirmCancelDialog != null && confirmCancelDialog.isShowing()) {
			confirmCancelDialog.dismiss();
		}
	}
	
	public static void dissmissuninstallDialog() {
		if (uninstallDialog != null && uninstallDialog.isShowing()) {
			uninstallDialog.dismiss();
		}
	}
	
	public static void dissmissOrderDifferenceDialog() {
		if (orderDifferenceDialog != null && orderDifferenceDialog.isShowing()) {
			orderDifferenceDialog.dismiss();
		}
	}
	
	public static void dissmissOrderArbitrationDialog() {
		if (orderArbitrationDialog != null && orderArbitrationDialog.isShowing()) {
			orderArbitrationDialog.dismiss();
		}
	}
	
	public static void dissmissEvaluateDialog() {
		if (evaluateDialog != null && evaluateDialog.isShowing()) {
			evaluateDialog.dismiss();
		}
	}
	
	/**
	 * 输入支付密码
	 * @param layout
	 * @param listener
	 */
	public static void showInputPwConfirmDialog(InputPwConfirmLayout layout,OnClickListener listener) {
		// Only cancel dismisses here; the caller's confirm listener must close the dialog itself,
		// for example with dissmissInputPwConfirmDialog.
		if(logoutConfirmDialog == null ||!logoutConfirmDialog.isShowing()){ 
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(listener);
			
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
			
		}
	}
	
	/**
	 * 常见问题
	 * @param layout
	 * @param listener 
	 */
	public static void showQADialog(InfoQAConfirmLayout layout,OnClickListener listener) {
		// Only the cancel button is wired, and it simply closes the dialog.
		if(qADialog == null ||!qADialog.isShowing()){ 
			qADialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			qADialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			qADialog.setContentView(layout);
			qADialog.show();
			
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisQADialog();
				}
			});
			
		}
	}
	
	public static void showInfoMationDialog(InfoMationConfirmLayout layout,OnClickListener listener) {
		// Same guard-and-build flow as the QA dialog, with only a closing cancel handler attached.
		if(infoMationDialog == null ||!infoMationDialog.isShowing()){ 
			infoMationDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			infoMationDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			infoMationDialog.setContentView(layout);
			infoMationDialog.show();
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissInfoMationDialog();
				}
			});
		}
	}
	
	/**
	 * The overloads differ only in layout type; the caller's confirm listener must call
	 * dissmissConfirmCancelDialog itself when it wants the dialog gone.
	 */
	public static void showConfirmCancaelDialog(ConfirmCancaelLayout layout,OnClickListener listener) {
		if(confirmCancelDialog == null ||!confirmCancelDialog.isShowing()){ 
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		}
	}
	
	/**
	 * Same flow as the overload above, for the game-delete layout.
	 */
	public static void showConfirmCancaelDialog(ConfirmGameDeleteLayout layout,OnClickListener listener) {
		if(confirmCancelDialog == null ||!confirmCancelDialog.isShowing()){ 
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		}
	}
	
	/**
	 * Same flow again, for the price-update layout.
	 */
	public static void showConfirmCancaelDialog(ConfirmGameUpdatePriceLayout layout,OnClickListener listener) {
		if(confirmCancelDialog == null ||!confirmCancelDialog.isShowing()){ 
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		}
	}
	
	public static void showUninstallDialog(UninstallDialogLayout layout,
			OnClickListener confirmListener, OnClickListener cancelListener,OnKeyListener keylistener) {
		if(uninstallDialog == null ||!uninstallDialog.isShowing()){ 
			uninstallDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			uninstallDialog.setOnKeyListener(keylistener);
			// Non-cancelable, so the back key and outside touches do not close it; the key
			// listener still receives key events, and closing is left to the passed listeners, for
			// example through dissmissuninstallDialog.
			uninstallDialog.setCancelable(false);
			uninstallDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			uninstallDialog.setContentView(layout);
			uninstallDialog.show();
			layout.setConfirm(confirmListener);
			layout.setCancel(cancelListener);
		}
	}
	
	public static void showOrderDifferenceDialog(OrderDifferenceConfirmLayout layout,OnClickListener listener) {
		if(orderDifferenceDialog == null ||!orderDifferenceDialog.isShowing()){ 
			orderDifferenceDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			orderDifferenceDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			orderDifferenceDialog.setContentView(layout);
			orderDifferenceDialog.show();
			
			// Cancel closes the dialog here; confirm belongs to the caller, which must close it as
			// well.
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissOrderDifferenceDialog();
				}
			});
		}
	}
	public static void showOrderArbitrationDialog(OrderArbitrationConfirmLayout layout,OnClickListener listener) {
		if(orderArbitrationDialog == null ||!orderArbitrationDialog.isShowing()){ 
			orderArbitrationDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			orderArbitrationDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			orderArbitrationDialog.setContentView(layout);
			orderArbitrationDialog.show();
			
			// Same split as the order-difference dialog: cancel closes, confirm is the caller's.
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissOrderArbitrationDialog();
				}
			});
		}
	}
	
	
	public static void showUpdateDialog(UpdateConfirmLayout layout,OnClickListener listener) {
		// Shares logoutConfirmDialog, so an update prompt is silently dropped while a logout,
		// password, id-card or date dialog is showing.
		if(logoutConfirmDialog == null ||!logoutConfirmDialog.isShowing()){ 
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
			
		}
	}
	
	public static void showSelectIdCardLayoutDialog(SelectIdCardLayout layout,OnClickListener camListener,
			OnClickListener phoListener) {
		if(logoutConfirmDialog == null ||!logoutConfirmDialog.isShowing()){
			// Child 0 gets the camera listener and child 1 the photo listener, so the layout needs
			// at least two children or getChildAt returns null and this throws; no cancel button
			// is wired, so the listeners or the back key must close it.
			layout.getChildAt(0).setOnClickListener(camListener);
			layout.getChildAt(1).setOnClickListener(phoListener);
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
		}
	}
	
	/**
	 * 确定日期
	 * @param layout
	 * @param listener
	 */
	public static void dataTimeConfirmDialog(DataTimeConfirmLayout layout,OnClickListener listener) {
		// Shares the same dialog slot as logout; confirm is the caller's, cancel just closes.
		if(logoutConfirmDialog == null ||!logoutConfirmDialog.isShowing()){ 
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
		}
	}
	
	/**
	 * Closes the same shared dialog as dissmisslogoutConfirmDialog; the two can be used
	 * interchangeably.
	 */
	public static void dissmissInputPwConfirmDialog() {
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}
	
	/**
	 * 版本升级
	 * 
	 */
	public static void showUpgradeDialog(final UpgradeDialog upgradeLayout,final  Context context) {
		if (upgradeDialog == null || !upgradeDialog.isShowing()) {
			upgradeDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			upgradeDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			upgradeDialog.setContentView(upgradeLayout);

			upgradeDialog.show();
			
			PreferenceUtil util = PreferenceUtil.getInstance(JaltenorApp.get().getContext());
			// UPGRADE_IGNORE is set to true as soon as the prompt appears, whatever the user then
			// picks.
			util.saveBoolean("UPGRADE_IGNORE", true);
			// The text comes from the UPGRADE_INFO preference; when nothing is stored, the layout
			// gets an empty string.
			upgradeLayout.setWebInfo(util.getString("UPGRADE_INFO", ""));
            upgradeLayout.setConfirm(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before starting the download; downAPK uses the context passed in,
                    // while the dialog itself belongs to the current activity.
                    dissmissUpgradeDialog();
                    // 点击版本升级事件
                    UpgradeManager.getInstance().downAPK(context);
                }
            });
            upgradeLayout.setCancel(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissmissUpgradeDialog();
                }
            });
		}
	}
	
	public static void showTimeAreaDialog(final TimeAreaDialog timeArealayout) {
		if (timeAreaDialog == null || !timeAreaDialog.isShowing()) {
			timeAreaDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			timeAreaDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			timeAreaDialog.setContentView(timeArealayout);

			timeAreaDialog.show();
			timeArealayout.setConfirm(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses first, then saves the layout's start and end progress and its
					// title before sending the time-changed broadcast, so any reader of these keys
					// on receipt sees the new values; the key strings are stored exactly as
					// spelled, and readers must use the same strings.
					dissmissTimeAreaDialog();
					PreferenceUtil pu = PreferenceUtil.getInstance(JaltenorApp.get().getCurrentActivity());
					pu.saveInt("SILINCE_STARTTIME", timeArealayout.getStartProgress());
					pu.saveInt("SILINCE_ENDTIME", timeArealayout.getEndProgress());
					pu.saveString("SILENCE_NOTICE_TIME", timeArealayout.getTitleText());
					BroadcastHelper.sendTimeChanged();
				}
			});
			timeArealayout.setCancel(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissTimeAreaDialog();
				}
			});
		}
	}
	
	public static void showRedeemPrizesDialog(final RedeemPrizesDialogLayout layout,final OnClickListener successListener,final OnClickListener failListener) {
		if (redeemPrizesDialog == null || !redeemPrizesDialog.isShowing()) {
			redeemPrizesDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			redeemPrizesDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			redeemPrizesDialog.setContentView(layout);
			
			redeemPrizesDialog.show();
			// A null successListener leaves the layout's confirm button untouched.
			if(successListener != null) {
				layout.setConfirm(successListener);
			}
			
			// The default cancel only closes the dialog; a non-null failListener replaces it
			// entirely, so that listener must call dissmisRedeemPrizesDialog itself if the dialog
			// should close.
			OnClickListener fListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisRedeemPrizesDialog();
				}
			};
			if(failListener != null) {
				fListener = failListener;
			}
			layout.setCancel(fListener);
		}
	}
	
	public static void dissmissTimeAreaDialog() {
		if (timeAreaDialog != null && timeAreaDialog.isShowing()) {
			timeAreaDialog.dismiss();
		}
	}
	
	public static void dissmissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
	}
	
	/**
	 * 消息提醒框
	 * @param context
	 */
	public static void showLoseMessageAlertDialog(Context context, final Runnable okRunnable) {
	    // Not kept in a field: each call builds and shows a new alert, so repeated calls stack
	    // dialogs.
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("消息提示");
	    builder.setMessage("检测到当前有消息正在发送,切换页面会导致消息丢失,确定切换?");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // okRunnable must be non-null or the click throws; AlertDialog buttons close the
	            // alert themselves, so the runnable need not dismiss it.
	            okRunnable.run();
	        }
	    });
	    // The empty handler still produces a cancel button, and pressing it just closes the alert.
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            
	        }
	    });
	    
	    Dialog d = builder.create();
	    d.show();
	}
	
	public static void showEvaluateDialog(IMEvaluateView layout, OnKeyListener keylistener) {
		if(evaluateDialog == null ||!evaluateDialog.isShowing()){ 
			// Uses the EvaluateDialog style and is non-cancelable, so back and outside touches do
			// not close it; only the key listener or other code can react to them.
			evaluateDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.EvaluateDialog);
			evaluateDialog.setOnKeyListener(keylistener);
			evaluateDialog.setCancelable(false);
			evaluateDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			evaluateDialog.setContentView(layout);
			evaluateDialog.show();
			Context context = JaltenorApp.get().getCurrentActivity();
			// Width is applied after show from UiUtils.getIntForScalX with 450, and height wraps
			// the content.
			evaluateDialog.getWindow().setLayout(
					UiUtils.getIntForScalX(context, 450), LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param title 标题
	 * @param adapter 数据适配器
	 * @param btnText 左下button的名称
	 * @param listener 左下button的监听
	 * @return
	 */
	public static Dialog showNoticeDialog(Context context, String title,ListAdapter adapter,String btnText,
			OnClickListener listener) {
		// The dialog is not kept in a field: the caller holds the only reference through the
		// return value and must dismiss it, because the button listener is attached as given and
		// does not close it.
		View view = View.inflate(context, R.layout.notice_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		tvTitle.setText(title);
		ListView lvNotice = (ListView) view.findViewById(R.id.lvNoticeDialog);
		lvNotice.setAdapter(adapter);
		// Blocking descendant focus keeps focusable views inside rows from taking focus, so the
		// rows themselves still receive item clicks.
		lvNotice.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		Button btEnter = (Button) view.findViewById(R.id.btDialogEnter);
		btEnter.setText(btnText);
		btEnter.setOnClickListener(listener);
		
		final Dialog dialog = new Dialog(context,R.style.dialog_with_title);
		dialog.setContentView(view);
		// The back key cancels the dialog, while touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

}
