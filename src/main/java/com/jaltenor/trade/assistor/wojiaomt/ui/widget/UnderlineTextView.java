/*
 * Draws the rules before super.onDraw so the text paints over them. Each rule sits at the line's
 * baseline plus the text paint's descent, just below the descenders, and spans the bounds that
 * getLineBounds reports.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView ruled like a notebook: a light line under every text line.
 */
public class UnderlineTextView extends TextView {
	private final Paint mPaint = new Paint();
	private final Rect mRect = new Rect();

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFDDDDDD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getLineCount(); i++) {
			int baseline = getLineBounds(i, mRect);
			float y = baseline + getPaint().descent();
			canvas.drawLine(mRect.left, y, mRect.right, y, mPaint);
		}
		super.onDraw(canvas);
	}
}
