/*
 * Turns every fling into one D-pad key press, so the gallery moves exactly one item whatever the
 * fling velocity; both velocities are ignored.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of full-width pages that moves one page per fling, however fast.
 */
public class DGGallery extends Gallery {

	public DGGallery(Context context) {
		super(context);
	}

	public DGGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without the first event there is no direction to compare, so the fling is left
		// unhandled.
		if (e1 == null) {
			return false;
		}
		// A finger moving right (e2 right of e1) acts like DPAD_LEFT and shows the previous item;
		// moving left shows the next.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
