/*
 * Adds only a background drawable to ForceUpgradeLayout; all buttons and texts come from the
 * parent layout unchanged.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Optional-upgrade dialog body: the upgrade layout ("立即更新" / "暂不更新") on a dialog
 * background, since the dialog window itself is transparent.
 */
public class UpgradeDialog extends ForceUpgradeLayout {

	public UpgradeDialog(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
	}
}
