/*
 * Splits the view's height into equal slots, one per letter, for both drawing and touch, so a
 * touch at a given height maps to the letter drawn there. mChoose links the two: touch sets it,
 * onDraw highlights that letter and darkens the background, and up or cancel resets it to -1,
 * which removes both.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index beside the game list. Touching or dragging over a letter reports it
 * through OnItemClickListener; the bar darkens and the letter turns blue while touched.
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener mListener;
	/**
	 * Starts as an empty array so drawing and touches do nothing before setCapitalChars is called.
	 */
	private String[] mChars = new String[0];
	/**
	 * -1 means no letter is touched.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCapitalChars(String[] chars) {
		mChars = chars;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mChoose >= 0) {
			canvas.drawColor(0x40000000);
		}
		if (mChars.length == 0) {
			return;
		}
		// Example: a height of 520 with 26 letters gives slots of 20; the text size is 16, or 70%
		// of the width if that is smaller.
		float h = getHeight() / (float) mChars.length;
		mPaint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.7f));
		for (int i = 0; i < mChars.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF3399FF : Color.DKGRAY);
			// The baseline sits at the slot top plus half of slot height plus text size: with h 20
			// and size 16, the first letter's baseline is at 18.
			canvas.drawText(mChars[i], getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else {
			// Example: y 250 on a height of 520 with 26 letters gives 12.5, truncated to slot 12.
			// A drag just above the top truncates toward zero and still gives slot 0; farther out
			// of range is ignored by the check below.
			int i = (int) (event.getY() / getHeight() * mChars.length);
			// Skipping the current slot reports each letter once while the finger stays on it.
			if (i >= 0 && i < mChars.length && i != mChoose) {
				mChoose = i;
				if (mListener != null) {
					mListener.onItemClick(mChars[i]);
				}
			}
		}
		invalidate();
		// Always true so the view keeps receiving the moves and the up of the gesture.
		return true;
	}
}
