/*
 * Labels the confirm button 卸载. The caller must pass the same app label to setWebContent, which
 * fills the notice, and to seConfirmContent, which fills the title.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Asks to uninstall an older installed package of this app; both texts name its label.
 */
public class UninstallDialogLayout extends ConfirmCancaelLayout {

	public UninstallDialogLayout(Context context) {
		super(context);
		confirm.setText("卸载");
	}

	public void setWebContent(String name) {
		notice.setText("检测到您安装了旧版的“" + name + "”，为避免冲突，请先卸载。");
	}

	public void seConfirmContent(String name) {
		title.setText("卸载“" + name + "”");
	}
}
