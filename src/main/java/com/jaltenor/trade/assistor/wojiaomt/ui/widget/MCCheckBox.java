/*
 * Code-built check box whose look is chosen once, in the constructor, by model; only model 1 swaps
 * in a custom state drawable.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Check box of the settings rows. Model 1 looks like the settings switch (the remind on/off
 * images); any other model keeps the platform check mark.
 */
public class MCCheckBox extends CheckBox {

	public MCCheckBox(Context context, int model) {
		super(context);
		if (model == 1) {
			StateListDrawable button = new StateListDrawable();
			button.addState(new int[] { android.R.attr.state_checked },
					getResources().getDrawable(R.drawable.remind_open_setting));
			// The empty state set matches every state, and StateListDrawable takes the first
			// match, so it must come after the checked state.
			button.addState(new int[0], getResources().getDrawable(R.drawable.remind_close_setting));
			setButtonDrawable(button);
		}
	}
}
