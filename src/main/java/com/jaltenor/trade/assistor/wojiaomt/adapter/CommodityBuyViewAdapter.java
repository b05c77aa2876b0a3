package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemInfoListTo;

/**
 * The member's bought goods: title and type, with the status on the right. The row's tag is its
 * ViewHolder, and the status view's tag is the item id, as CommodityBuyView reads them on a click.
 */
public class CommodityBuyViewAdapter extends LoaderAdapter<BoxItemInfoListTo> {

	public static class ViewHolder {
		TextView[] mLines;
		public TextView mState;
	}

	public CommodityBuyViewAdapter(Context context, BaseListLoader<BoxItemInfoListTo> loader) {
		super(context, loader);
	}

	@Override
	protected View getView(BoxItemInfoListTo item, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.mState = new TextView(mContext);
			convertView = newRow(mContext, 2, holder.mState);
			holder.mLines = lines(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mLines[0].setText(item.title);
		holder.mLines[1].setText(item.boxItemInfoType.description);
		holder.mState.setText(item.boxItemInfoStatus.description);
		holder.mState.setTag("" + item.id);
		return convertView;
	}
}
