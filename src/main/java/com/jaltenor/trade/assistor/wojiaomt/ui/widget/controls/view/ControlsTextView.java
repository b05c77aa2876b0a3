/*
 * Holds one padded TextView. createViewFromModel joins the title and the value into one HTML
 * string and renders it through setValue, so a later setValue call replaces both parts.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

/**
 * Read-only row: "title:value", both HTML. The manager keeps it out of validation and values.
 */
public class ControlsTextView extends ControlsBaseView {
	private TextView mTextView;

	public ControlsTextView(Context context) {
		super(context);
		mTextView = new TextView(mContext);
		mTextView.setPadding(ZoomUtil.getIntForScalX(15), ZoomUtil.getIntForScalX(10), ZoomUtil.getIntForScalX(15), 0);
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		// Example: title 价格 and value 10 render as 价格:10, with any markup in either part rendered.
		// An empty title drops the prefix and colon, and a null value adds nothing.
		setValue((TextUtils.isEmpty(model.title) ? "" : model.title + ":") + (model.value == null ? "" : model.value));
	}

	@Override
	public void setValue(String value) {
		mTextView.setText(Html.fromHtml(value));
	}

	@Override
	public String getValue() {
		// Returns the rendered text with the markup gone, not the string that was passed to
		// setValue.
		return mTextView.getText().toString();
	}

	@Override
	public View getView() {
		return mTextView;
	}

	@Override
	public void recycle() {
	}
}
