/*
 * Shows an inflated row with an HTML title and an icon loaded from the item's url. Tapping the
 * icon opens a dialog with a fixed title whose body is the item's value, but only when that value
 * is non-empty. getValue always returns an empty string, so the control never adds to the form's
 * value map, and when it is required it always fails checkCorrect.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.constant.DataConstant;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InfoQAConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

public class ControlsQAView extends ControlsBaseView {
	private View mLayout;
	private TextView mTitleTV;
	private ImageView mImageView;
	private ModelViewItemTo mItemModel;

	public ControlsQAView(Context context) {
		super(context);
		mLayout = mInflater.inflate(R.layout.param_qa_view_layout, null);
		mTitleTV = (TextView) mLayout.findViewById(R.id.param_qa_view_title);
		mImageView = (ImageView) mLayout.findViewById(R.id.param_qa_image_view);
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		mItemModel=model;
		// The title text comes from model.name, the same field used as the server key, not from
		// model.title.
		Spanned sp = Html.fromHtml(model.name);
		mTitleTV.setText(sp);
		DetailBinderFactory.bindIconNoRoundCorner(mImageView,
				mItemModel.url,
				DataConstant.defaultIcon4);
		mImageView.setOnClickListener(onImageViewClickListenr);
	}
    
	private void queryInfomation(){
		InfoQAConfirmLayout info=new InfoQAConfirmLayout(mContext);
		info.setTitleInfo("关于无货赔付");
		// The dialog body is the item's value passed through TextUtils.ToDBC and then parsed as
		// HTML.
		Spanned sp=Html.fromHtml(com.jaltenor.trade.assistor.wojiaomt.util.TextUtils.ToDBC(mItemModel.value));
		info.setContent(sp);
		DialogHelper.showQADialog(info, null);
	}
	View.OnClickListener onImageViewClickListenr=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(TextUtils.isNotEmpty(mItemModel.value)){
				queryInfomation();
			}
			
		}
	};
	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public void setValue(String value) {

	}

	@Override
	public void recycle() {

	}
	
    @Override
    public boolean checkCorrect() {
    	boolean flag = super.checkCorrect();
		// The toast shows regexError with no fallback text, unlike the edit control.
		String toastStr = mItemModel.regexError;
		if (flag == false && mIsRequestFlag) {
			Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
		}
		return flag;
    }
}
