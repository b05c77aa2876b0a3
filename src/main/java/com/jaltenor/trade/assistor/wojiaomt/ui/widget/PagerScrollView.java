/*
 * Records where each gesture went down, and on every move declines to intercept while horizontal
 * travel exceeds vertical travel, so the child keeps the touch stream; in all other cases
 * ScrollView's own interception decides.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the home screen that leaves mostly horizontal drags to the ad gallery
 * and the ViewPager inside it.
 */
public class PagerScrollView extends ScrollView {
	private float mDownX, mDownY;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			// Example: down at (100,100) and a move to (140,120) give 40 > 20, so the child keeps
			// the event.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
