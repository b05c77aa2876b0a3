/*
 * Adds both buttons with null listeners, so a tap does nothing until the dialog attaches them;
 * reordering the addButton calls changes which index means which source. The minimum width is 400
 * scaled units.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Picks where an ID-card photo comes from: child 0 the camera, child 1 the photo album; the
 * dialog sets their listeners.
 */
public class SelectIdCardLayout extends MCLinearLayout {

	public SelectIdCardLayout(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
		setMinimumWidth(getIntForScalX(400));
		addButton("拍照", null);
		addButton("从相册选择", null);
	}
}
