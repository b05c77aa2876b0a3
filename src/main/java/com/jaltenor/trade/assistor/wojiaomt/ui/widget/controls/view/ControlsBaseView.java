/*
 * Common base for form controls: createViewFromModel copies the required flag, server key and view
 * type from a model item, and subclasses must call it before building their own UI. Subclasses
 * supply the view, value access and recycling. checkCorrect fails only for a required control
 * whose getValue is null or empty.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;

/** 控件抽象类 */
public abstract class ControlsBaseView {
	public String mView;
	public String mName;
	public boolean mIsRequestFlag;
	public Context mContext;
	public LayoutInflater mInflater;

	public ControlsBaseView(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/** 从json中获取数据 ，创建ui */
	public void createViewFromModel(ModelViewItemTo model) {
		mIsRequestFlag = model.required;
		mName = model.name;
		mView = model.view;
	}

	/** 获取view对应的服务器端的名称 */
	public String getKeyOfName() {
		return mName;
	}

	/** 通过该方法设置控件的值 */
	public abstract void setValue(String value);

	/** 通过该方法获取控件的值 */
	public abstract String getValue();

	public abstract View getView();

	public abstract void recycle();

	/** 检测值是否正常 */
	public boolean checkCorrect() {
		if (mIsRequestFlag && (getValue() == null || "".equals(getValue()))) {
			return false;
		}
		return true;
	}
}
