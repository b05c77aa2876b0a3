/*
 * Scales a size by the app-wide factors JaltenorApp.SCALE_X and SCALE_Y; the int cast drops the
 * fraction.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

/**
 * 按480x800基准缩放
 */
public class ZoomUtil {

	public static int getIntForScalX(int value) {
		return (int) (value * JaltenorApp.SCALE_X);
	}

	public static int getIntForScalY(int value) {
		return (int) (value * JaltenorApp.SCALE_Y);
	}

	/** Text size in sp for setTextSize */
	public static float getTextSize(float size) {
		// Example: 20 with SCALE_X 1.5 and DENSITY 2 gives 15.
		return size * JaltenorApp.SCALE_X / JaltenorApp.DENSITY;
	}
}
