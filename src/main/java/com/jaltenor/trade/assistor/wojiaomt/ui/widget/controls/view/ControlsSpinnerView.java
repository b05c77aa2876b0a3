/*
 * Lays the title and the Spinner side by side in a horizontal row. createViewFromModel builds an
 * ArrayAdapter of names whose positions match mValues one to one, so getValue can use a selected
 * position as an index straight back into the list.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewValues;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title and a drop-down over the model's values: shows each value's name and sends the chosen
 * one's value. The model's innerValue picks the first choice.
 */
public class ControlsSpinnerView extends ControlsBaseView {
	private LinearLayout mLayout;
	private TextView mTitleTV;
	private Spinner mSpinner;
	private List<ModelViewValues> mValues = new ArrayList<ModelViewValues>();

	public ControlsSpinnerView(Context context) {
		super(context);
		mLayout = new LinearLayout(mContext);
		mLayout.setPadding(ZoomUtil.getIntForScalX(15), ZoomUtil.getIntForScalX(10), ZoomUtil.getIntForScalX(15), 0);
		mTitleTV = new TextView(mContext);
		mLayout.addView(mTitleTV);
		mSpinner = new Spinner(mContext);
		// Width 0 with weight 1 lets the spinner fill the space after the title.
		mLayout.addView(mSpinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		mTitleTV.setText(Html.fromHtml(model.title + ":"));
		if (model.values != null) {
			mValues = model.values;
		}
		List<String> names = new ArrayList<String>();
		for (ModelViewValues v : mValues) {
			names.add(v.name);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		// innerValue is applied after setAdapter, so the items are already in place when
		// setSelection runs.
		if (model.innerValue != null) {
			setValue(model.innerValue);
		}
	}

	@Override
	public void setValue(String value) {
		for (int i = 0; i < mValues.size(); i++) {
			// value must not be null. With duplicates, the last match is selected; with no match,
			// the selection stays as it was.
			if (value.equals(mValues.get(i).value)) {
				mSpinner.setSelection(i);
			}
		}
	}

	@Override
	public String getValue() {
		int i = mSpinner.getSelectedItemPosition();
		// A position of -1, as with an empty list, returns null.
		return i >= 0 && i < mValues.size() ? mValues.get(i).value : null;
	}

	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public void recycle() {
	}
}
