/*
 * Inherits one-item-per-fling paging from DGGallery and adds a step to the next ad, plus thin
 * setters for the selection and touch listeners.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Home top-ad carousel: HomeActivity's alarm calls setGalleryChange to show the next ad.
 */
public class ImageAdGallery extends DGGallery {

	public ImageAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Moves to the next ad, back to the first after the last. */
	public void setGalleryChange() {
		int count = getCount();
		if (count > 0) {
			// Animated step with wrap-around: with 4 ads, position 3 gives (3+1)%4 = 0. The count
			// check keeps an empty gallery from a division by zero.
			setSelection((getSelectedItemPosition() + 1) % count, true);
		}
	}

	public void setGalleryItemSelectedLsn(OnItemSelectedListener listener) {
		setOnItemSelectedListener(listener);
	}

	/** The listener sees each touch first; returning false leaves it to the gallery. */
	public void setOnTouchLsn(OnTouchListener listener) {
		setOnTouchListener(listener);
	}
}
