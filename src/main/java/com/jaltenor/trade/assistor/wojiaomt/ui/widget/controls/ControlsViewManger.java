/*
 * Builds a vertical form from a list of model items, picking a control class for each item by its
 * view string, and later reads, fills and tears down those controls. getViewFromData builds once
 * and returns the cached column until recycle clears it. setGoodsId must be called before
 * building, because the goods id reaches edit controls only when they are created. The collected
 * controls, which exclude plain text ones, back getValueOfViews, setValue and recycle.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsBaseView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsEditTextView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsQAView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsRadioButtonView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsSpinnerView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view.ControlsTextView;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 控件管理类 */
public class ControlsViewManger {
	private Context mContext;
	/**
	 * Controls whose values are read, set and recycled; text controls are laid out but left out of
	 * this list.
	 */
	private List<ControlsBaseView> mBaseViews;
	private LinearLayout mLayout;
	/**
	 * Set once the column has been built; while it is true, later builds return the cached column
	 * unchanged.
	 */
	private boolean mIsInitalizeFlag;
	private String mGoodsId;

	public ControlsViewManger(Context context) {
		mContext = context;
		mLayout = new LinearLayout(mContext);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mBaseViews = new ArrayList<ControlsBaseView>();
	}

	/** 获取传递过来的到控件数据 */
	public View getViewFromData(List<ModelViewItemTo> mBaseModelArray) {
		if (mIsInitalizeFlag) {
			return mLayout;
		} else if(mBaseModelArray.size()<=0){
			return null;
		}else {
			mIsInitalizeFlag = true;
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			for (ModelViewItemTo baseModel : mBaseModelArray) {
				ControlsBaseView typeView = null;
				if (baseModel.view.equals(ControlsConstant.TYPE_TEXT_VIEW)) {
					typeView = new ControlsTextView(mContext);
				} else if (baseModel.view.equals(ControlsConstant.TYPE_EDIT_TEXT)) {
					typeView = new ControlsEditTextView(mContext);
					if (TextUtils.isNotEmpty(mGoodsId)) {
						((ControlsEditTextView) typeView).setGoodsId(mGoodsId);
					}
				} else if (baseModel.view
						.equals(ControlsConstant.TYPE_SPINNER)) {
					typeView = new ControlsSpinnerView(mContext);
				} else if (baseModel.view
						.equals(ControlsConstant.TYPE_RADIO_BUTTON)) {
					typeView = new ControlsRadioButtonView(mContext);
				}else if (baseModel.view
						.equals(ControlsConstant.TYPE_QA_VIEW)) {
					typeView = new ControlsQAView(mContext);
				}
				// Items whose view string matches no known type are skipped without error.
				if (typeView != null) {
					typeView.createViewFromModel(baseModel);
					int size=mBaseViews.size();
					// A QA item goes inside the child container of the last collected control,
					// which this cast expects to be a radio-button control; with nothing collected
					// yet it goes directly into the column.
					if(size>0 && baseModel.view.equals(ControlsConstant.TYPE_QA_VIEW)){
						ControlsBaseView viwe= mBaseViews.get(size-1);
						((ControlsRadioButtonView) viwe).getChildView().addView(typeView.getView());
					}else{
						mLayout.addView(typeView.getView());
					}
					if(!baseModel.view.equals(ControlsConstant.TYPE_TEXT_VIEW)){
						mBaseViews.add(typeView);
					}
				}
			}
			return mLayout;
		}
	}

	/** 获取控件中的名称和值 */
	public Map<String, String> getValueOfViews() {
		boolean flag = true;
		// Every control is validated before any value is read; the first failure returns null, and
		// the controls after it are not checked.
		for (ControlsBaseView baseView : mBaseViews) {
			flag = baseView.checkCorrect();
			if (flag == false) {
				return null;
			}
		}
		Map<String, String> dataMap = new HashMap<String, String>();
		for (ControlsBaseView baseView : mBaseViews) {
			String value = baseView.getValue();
			// Controls without a key or with an empty value are left out of the map; a QA
			// control's value is always empty, so it never appears.
			if (baseView.getKeyOfName() != null && TextUtils.isNotEmpty(value)) {
				dataMap.put(baseView.getKeyOfName(), value);
			}
		}
		return dataMap;
	}

	public List<ControlsBaseView> getViewContainers() {
		return mBaseViews;
	}

	/** 设置控件的值 */
	public void setValue(Map<String, String> valueMap) {
		if (valueMap == null) {
			return;
		}
		// Only controls whose key maps to a non-null value change; the others keep their current
		// value.
		for (ControlsBaseView baseView : mBaseViews) {
			if (baseView.getKeyOfName() != null) {
				String itemValue = valueMap.get(baseView.getKeyOfName());
				if (itemValue != null) {
					baseView.setValue(itemValue);
				}
			}
		}
	}

	/** 回收 */
	public void recycle() {
		for (ControlsBaseView baseView : mBaseViews) {
			baseView.recycle();
		}
		mBaseViews.clear();
		mLayout.removeAllViews();
		// Resetting the flag lets the next getViewFromData call rebuild from new items.
		mIsInitalizeFlag=false;
	}

	public void setGoodsId(String goodsId) {
		this.mGoodsId = goodsId;
	}

}
