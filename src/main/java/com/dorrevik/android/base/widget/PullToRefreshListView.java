/*
 * A touch-driven state machine over three states sets the height and label of a zero-height header
 * view. Moves at the top of the list grow the header by half the finger travel, and crossing the
 * threshold switches to the release state. Lifting the finger then enters refreshing, calls the
 * listener and stops pull handling until onRefreshComplete().
 */
package com.dorrevik.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header that a pull down from the top opens; released far enough, it tells
 * the OnRefreshListener and stays open until onRefreshComplete(). Item clicks get positions
 * without the header.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final TextView mHeader;
	private final int mThreshold;
	private OnRefreshListener mListener;
	private int mState;
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is 60 dp in pixels: 120 px on a density-2 screen.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header takes no clicks.
		addHeaderView(mHeader, null, false);
		setState(PULL, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Closes the header after a refresh. */
	public void onRefreshComplete() {
		setState(PULL, 0);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header, the first data row arrives as position 1 and is passed on as 0.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0 && getFirstVisiblePosition() == 0) {
					mDownY = ev.getY();
				}
				// Half the travel: on that screen a 300 px drag gives 150 px, which is above 120,
				// so the state becomes RELEASE with a 150 px header. Negative pulls show as height
				// 0.
				int pull = mDownY < 0 ? 0 : (int) (ev.getY() - mDownY) / 2;
				// Skips the relayout while nothing is pulled and the header is already closed.
				if (pull > 0 || mState != PULL) {
					setState(pull > mThreshold ? RELEASE : PULL, Math.max(pull, 0));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				// Without a listener, a release just closes the header.
				if (mState == RELEASE && mListener != null) {
					setState(REFRESHING, mThreshold);
					mListener.onRefresh();
				} else {
					setState(PULL, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state, int height) {
		mState = state;
		mHeader.setText(state == PULL ? "下拉刷新" : state == RELEASE ? "松开刷新" : "正在刷新…");
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}
}
