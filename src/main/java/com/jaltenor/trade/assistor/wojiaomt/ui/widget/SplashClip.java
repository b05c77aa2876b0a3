/*
 * Renames two ImageAdGalleryDotClip calls: setNumClip sets the dot count through setDot, and
 * setCurrentClip sets the current position through setPosition.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The splash screen's progress dots: the same dot strip as the home ads, under the names
 * SplashActivity calls.
 */
public class SplashClip extends ImageAdGalleryDotClip {

	public SplashClip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumClip(int num) {
		setDot(num);
	}

	public void setCurrentClip(int current) {
		setPosition(current);
	}
}
