/*
 * Holds the same three scale fields as MCLinearLayout, filled from JaltenorApp at construction,
 * and the same truncating getIntForScalX. It sets no orientation and adds no children.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

/**
 * RelativeLayout twin of MCLinearLayout: sizes for a 480-wide screen scaled with scalX, text
 * sizes n*scalX/density.
 */
public class MCRelativeLayout extends RelativeLayout {
	protected Context context;
	protected float scalX;
	protected float density;

	public MCRelativeLayout(Context context) {
		super(context);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		density = JaltenorApp.DENSITY;
	}

	protected int getIntForScalX(int n) {
		return (int) (n * scalX);
	}
}
