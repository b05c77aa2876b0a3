/*
 * Frame that takes clicks itself and holds one ImageView, stretched with FIT_XY to the frame's
 * full size; callers set the picture through getImageView.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Clickable game-icon tile of a home page: a frame around one image that fills it.
 */
public class HomeImageView extends FrameLayout {
	private final ImageView mImageView;

	public HomeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable from the start, so the frame takes touches over the whole tile, including the
		// area the image covers.
		setClickable(true);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getImageView() {
		return mImageView;
	}
}
