/*
 * Builds a fixed skeleton in the constructor: a vertical column holding the title, a horizontal
 * RadioGroup and an empty child container. createViewFromModel then fills the skeleton from the
 * model. Each button's id is its index plus one, and that is how setValue and getValue translate
 * between a position in mValues and the value sent. getChildView hands the empty container to
 * whoever builds the next item.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewValues;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title and one radio button per model value (name shown, value sent), with a container below
 * them for the QA item that follows it in the form. The model's innerValue is checked first.
 */
public class ControlsRadioButtonView extends ControlsBaseView {
	private LinearLayout mLayout;
	private TextView mTitleTV;
	private RadioGroup mGroup;
	private LinearLayout mChildLayout;
	private List<ModelViewValues> mValues = new ArrayList<ModelViewValues>();

	public ControlsRadioButtonView(Context context) {
		super(context);
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setPadding(ZoomUtil.getIntForScalX(15), ZoomUtil.getIntForScalX(10), ZoomUtil.getIntForScalX(15), 0);
		mTitleTV = new TextView(mContext);
		mLayout.addView(mTitleTV);
		mGroup = new RadioGroup(mContext);
		mGroup.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.addView(mGroup);
		mChildLayout = new LinearLayout(mContext);
		mChildLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(mChildLayout);
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		mTitleTV.setText(Html.fromHtml(model.title + ":"));
		if (model.values != null) {
			// A model without values keeps the current list, which is empty at first, so no
			// buttons are made.
			mValues = model.values;
		}
		for (int i = 0; i < mValues.size(); i++) {
			RadioButton button = new RadioButton(mContext);
			// ids from 1, so that -1 stays "nothing checked"
			button.setId(i + 1);
			button.setText(mValues.get(i).name);
			mGroup.addView(button);
		}
		if (model.innerValue != null) {
			setValue(model.innerValue);
		}
	}

	public ViewGroup getChildView() {
		return mChildLayout;
	}

	@Override
	public void setValue(String value) {
		for (int i = 0; i < mValues.size(); i++) {
			// value must not be null. If several entries share the value, the last one ends up
			// checked.
			if (value.equals(mValues.get(i).value)) {
				mGroup.check(i + 1);
			}
		}
	}

	@Override
	public String getValue() {
		int id = mGroup.getCheckedRadioButtonId();
		// Nothing checked gives -1 and therefore null; ids outside 1..size also give null.
		return id > 0 && id <= mValues.size() ? mValues.get(id - 1).value : null;
	}

	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public void recycle() {
	}
}
