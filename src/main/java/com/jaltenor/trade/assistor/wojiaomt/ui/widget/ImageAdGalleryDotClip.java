/*
 * Draws the dots itself in onDraw from two fields, mCount and mPosition. setDot and setPosition
 * change them and call invalidate to redraw. The width follows the layout and the height defaults
 * to 12 dp.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per page, with the current one lit.
 */
public class ImageAdGalleryDotClip extends View {
	private int mCount;
	private int mPosition;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageAdGalleryDotClip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDot(int count) {
		mCount = count;
		invalidate();
	}

	/** Positions past the last dot wrap around. */
	public void setPosition(int position) {
		// Call setDot before setPosition. The wrap uses the current count, and setDot does not
		// re-wrap a position already stored; with no dots the position stays 0.
		mPosition = mCount > 0 ? position % mCount : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 12 dp converted to pixels, used unless the parent demands an exact height or allows
		// less.
		int h = resolveSize((int) (12 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 4f;
		float step = r * 4;
		// The radius is a quarter of the height, dots are 4 radii apart, and the group is centred.
		// At height 24 and width 300 with 5 dots: r 6, step 24, first centre x = (300 − 96) / 2 =
		// 102.
		float x = (getWidth() - step * (mCount - 1)) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mPosition ? 0xFFFB7D67 : 0xFFCCCCCC);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
		}
	}
}
