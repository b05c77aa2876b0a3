/*
 * Keeps mOn plus a drag position that exists only during a touch. onTouchEvent records the down
 * point, tracks the finger in mDragX during moves, and on release decides the new state, calls
 * OnChanged only when the state differs, and clears the drag. onDraw derives the knob position and
 * the track colour from these fields alone.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off slide switch drawn in code: a rounded track, green when on, and a white knob. A tap
 * flips it; a drag moves the knob and the half it is let go in decides. Starts off.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private OnChangedListener mListener;
	private boolean mOn;
	private float mDownX;
	/** Knob centre while dragging, -1 otherwise. */
	private float mDragX = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), r = getHeight() / 2f;
		// The knob centre is clamped to [r, w - r] so the circle stays inside the rounded ends.
		// The track turns green once the centre passes the middle, even during a drag.
		float x = mDragX >= 0 ? Math.max(r, Math.min(w - r, mDragX)) : (mOn ? w - r : r);
		mPaint.setColor(x > w / 2 ? 0xFF4CAF50 : 0xFFBDBDBD);
		mRect.set(0, 0, w, getHeight());
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, r, r * 0.85f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// Stops a scrolling parent from taking over a sideways drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mDragX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A move longer than half the height counts as a drag, and the side of release
			// decides. For example, at 112 by 56 px, lifting at x = 80 after a 40 px move turns
			// the switch on. Shorter moves count as taps and flip the state.
			boolean on = Math.abs(event.getX() - mDownX) > getHeight() / 2 ? event.getX() > getWidth() / 2 : !mOn;
			mDragX = -1;
			if (on != mOn) {
				mOn = on;
				if (mListener != null) {
					mListener.OnChanged(on);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragX = -1;
			break;
		}
		invalidate();
		return true;
	}
}
