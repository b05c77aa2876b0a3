/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves; it has
 * only the members the app calls. The right menu, full width, slides in from the right over the
 * content; while it is open, setRightMenuWidth's width (dp) of the content stays showing at the
 * left (the menu gives that band as its own left padding), and a tap there closes the menu. The
 * callers turn swiping and the move listener off, so the menu opens only by toggleRightMenu.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final SlidingView mContent;
	private View mMenu;
	private int mOffset;
	private boolean mOpen;

	public SlidingMenu(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContent = new SlidingView(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu lies over the content and stays hidden while closed. */
	public void setRightMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		menu.setVisibility(INVISIBLE);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View content) {
		mContent.removeAllViews();
		mContent.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How much of the content, in dp, stays showing at the left while the menu is open. */
	public void setRightMenuWidth(int width) {
		mOffset = (int) (width * getResources().getDisplayMetrics().density + 0.5f);
	}

	public SlidingView getContentView() {
		return mContent;
	}

	/** There is no left menu here, so this changes nothing. */
	public void setLeftMenuEnable(boolean enable) {
	}

	/** The callers turn the swipe off, and there is none here: this changes nothing. */
	public void setRightMenuEnable(boolean enable) {
	}

	public void toggleRightMenu() {
		slide(!mOpen);
	}

	public void dimissRightMenu() {
		slide(false);
	}

	private void slide(boolean open) {
		if (mMenu == null || open == mOpen) {
			return;
		}
		mOpen = open;
		if (open) {
			// the band left of the offset shows the content through the menu
			mMenu.setClipBounds(new Rect(Math.min(mOffset, getWidth()), 0, getWidth(), getHeight()));
			mMenu.setTranslationX(getWidth());
			mMenu.setVisibility(VISIBLE);
		}
		mMenu.animate().translationX(open ? 0 : getWidth()).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mOpen) {
					mMenu.setVisibility(INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mOpen && ev.getX() < mOffset) {
			dimissRightMenu();
			return true;
		}
		return false;
	}

	/** Holds the content under the menu. */
	public static class SlidingView extends FrameLayout {

		public SlidingView(Context context) {
			super(context);
		}

		/** The callers set none: this changes nothing. */
		public void setMoveListener(Runnable listener) {
		}
	}
}
