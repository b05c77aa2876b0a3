/*
 * Shows an image from a model item's url inside a row with margins. It carries no value: getValue
 * returns null, so a required image control always fails checkCorrect, and setValue ignores its
 * input. recycle empties the row, which drops the image.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.constant.DataConstant;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

public class ControlsImageView extends ControlsBaseView {

	private LinearLayout mLayout;
	private ImageView mImageView;

	public ControlsImageView(Context context) {
		super(context);
		mLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left, top and right margins are 15, 10 and 15 passed through
		// ZoomUtil.getIntForScalX, and there is no bottom margin.
		params.setMargins(ZoomUtil.getIntForScalX(15),
				ZoomUtil.getIntForScalX(10), ZoomUtil.getIntForScalX(15), 0);
		mLayout.setLayoutParams(params);
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLP.setMargins(ZoomUtil.getIntForScalX(5),
				ZoomUtil.getIntForScalX(5), ZoomUtil.getIntForScalX(5),
				ZoomUtil.getIntForScalX(5));
		imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Each call creates a new ImageView, and it is added to the row only when url is
		// non-empty; otherwise the row stays empty.
		mImageView = new ImageView(mContext);
		if (TextUtils.isNotEmpty(model.url)) {
			DetailBinderFactory.bindIconNoRoundCorner(mImageView, model.url,
					DataConstant.defaultIcon2);
			mImageView.setLayoutParams(imageLP);
			mLayout.addView(mImageView);
		}
	}

	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {

	}

	@Override
	public boolean checkCorrect() {
		return super.checkCorrect();
	}

	@Override
	public void recycle() {
		mLayout.removeAllViews();
	}

}
