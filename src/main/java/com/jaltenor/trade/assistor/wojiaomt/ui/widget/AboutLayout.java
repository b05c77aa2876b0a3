/*
 * Stacks three texts through MCLinearLayout.addText: the app label read from the package manager,
 * the version from JaltenorApp.versionName, and a fixed description, the first two centred.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

/**
 * About page: the app's name, its version and what it is for.
 */
public class AboutLayout extends MCLinearLayout {

	public AboutLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addText(context.getApplicationInfo().loadLabel(context.getPackageManager()), 26, Color.BLACK)
				.setGravity(Gravity.CENTER);
		addText("版本：" + JaltenorApp.versionName, 18, Color.GRAY).setGravity(Gravity.CENTER);
		addText("为玩家提供游戏道具、游戏币、账号与充值卡的安全交易服务：浏览与搜索游戏商品，购买、议价，订单与客服沟通，话费直充与充值卡购买。",
				18, Color.DKGRAY);
	}
}
