/*
 * Reuses the inherited confirm/cancel box, only setting its title and notice to the logout texts.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

/**
 * Confirm box for logging out.
 */
public class LogoutConfirmLayout extends ConfirmCancaelLayout {

	public LogoutConfirmLayout(Context context) {
		super(context);
		title.setText("退出登录");
		notice.setText("确定要退出当前账号吗？");
	}
}
