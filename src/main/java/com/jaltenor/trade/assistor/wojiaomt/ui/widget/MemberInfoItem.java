/*
 * Configures an inherited SettingItem through its setters: title, description, arrow image, border
 * background and padding in scaled units.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.item.SettingItem;

/**
 * Account-data row: a settings row with a title, a grey description below it and a right arrow.
 */
public class MemberInfoItem extends SettingItem {

	public MemberInfoItem(Context context, String title, String content) {
		super(context);
		setTitleText(title);
		// title at the top, so the description fits below it
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only a left margin is set, so the title keeps RelativeLayout's default top-left place.
		titleLP.leftMargin = getIntForScalX(10);
		setTitleLP(titleLP);
		setDiscription(content);
		setBtnImage(R.drawable.arrow_enter_setting);
		setBackgroundResource(R.drawable.textview_border);
		// 15 units above and below, 22 pixels each at scalX 1.5.
		setPadding(0, getIntForScalX(15), 0, getIntForScalX(15));
	}

	public void setArrowVisibility(boolean visible) {
		// GONE rather than INVISIBLE, so the arrow's space is freed as well.
		getBtn().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
