/*
 * Remembers the tallest height seen at the current width and, on each later size change at that
 * width, reports -3 or -2 to the listener. A change of width resets the maximum and is not
 * reported. The state is reported on every qualifying size change, so the same value can arrive
 * more than once.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of R.layout.base. With adjustResize the window shrinks while the soft keyboard is up, so a
 * height well below the tallest seen at this width means the keyboard is shown.
 */
public class BaseRelativeLayout extends RelativeLayout {

	/** state: -3 the keyboard is shown, -2 it is hidden. */
	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;
	private int mMaxHeight;

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width (rotation) starts the comparison again.
		mMaxHeight = (w != oldw) ? h : Math.max(mMaxHeight, h);
		// oldh of 0 is the first layout, and a changed width is a rotation; neither is reported.
		if (mListener != null && oldh != 0 && w == oldw) {
			// The cutoff is three quarters of the maximum. Example: with a maximum of 1000, a
			// height of 700 is below 750 and gives -3, while 800 gives -2.
			mListener.onKeyboardStateChanged(h < mMaxHeight * 3 / 4 ? -3 : -2);
		}
	}
}
