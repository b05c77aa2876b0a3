/*
 * Draws one extra header view that is never added as a child. It is measured at the list's width
 * and its own natural height, laid out at the top, and drawn after the rows in dispatchDraw. For
 * the first visible position, the adapter decides whether the header is hidden, shown or being
 * pushed up, and it fills in the header's content. configureHeaderView moves and fades the header
 * when it is pushed. Both layout and the adapter's scroll handling call configureHeaderView, so
 * the header follows the rows.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the current section's header pinned at its top; the next section's first
 * row pushes it up. The adapter implements PinnedHeaderAdapter and, from its onScroll, calls
 * configureHeaderView(firstVisibleItem).
 */
public class PinnedListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		/** The row at the position is the last of its section: the header is pushed up. */
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		/** Writes the section of the position into the header; alpha is 0..255. */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private PinnedHeaderAdapter mAdapter;

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// UNSPECIFIED height lets the header take its natural height.
			mHeaderView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int y = 0;
		int alpha = 255;
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			return;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int h = mHeaderView.getHeight();
			// Example: with a header 40 px tall and the first row's bottom at 30, y = -10 and
			// alpha = 255 * 30 / 40 = 191, so the header slides up and fades as the row leaves.
			// The h > 0 check avoids a division by zero before the header has a height.
			if (first != null && first.getBottom() < h && h > 0) {
				y = first.getBottom() - h;
				alpha = 255 * (h + y) / h;
			}
			break;
		}
		mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight() + y);
		}
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// drawChild paints the header over the rows that super has just drawn, although the
			// header is not in the hierarchy.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
