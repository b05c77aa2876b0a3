/*
 * Size helpers: two pass straight to ZoomUtil and ignore their context, and one converts dp to
 * pixels with the device density.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

public class UiUtils {

	public static int getIntForScalX(Context context, int value) {
		return ZoomUtil.getIntForScalX(value);
	}

	public static float getTextSize(Context context, int size) {
		return ZoomUtil.getTextSize(size);
	}

	/** dp转px */
	public static int getInt(Context context, int dp) {
		// Adding 0.5 rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕是否大于854x480 */
	public static boolean isGreater854x480() {
		return JaltenorApp.SCREEN_HEIGHT > 854 || JaltenorApp.SCREEN_WIDTH > 480;
	}
}
