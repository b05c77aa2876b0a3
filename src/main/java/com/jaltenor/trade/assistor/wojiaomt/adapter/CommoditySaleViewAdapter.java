package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.SellingInfoListTO;

/**
 * The member's goods on sale: title and price, with the status on the right.
 */
public class CommoditySaleViewAdapter extends LoaderAdapter<SellingInfoListTO> {

	public CommoditySaleViewAdapter(Context context, BaseListLoader<SellingInfoListTO> loader) {
		super(context, loader);
	}

	@Override
	protected View getView(SellingInfoListTO item, View convertView) {
		View row = convertView != null ? convertView : newRow(mContext, 2, new TextView(mContext));
		TextView[] lines = lines(row);
		lines[0].setText(item.title);
		lines[1].setText("￥" + item.price);
		((TextView) ((ViewGroup) row).getChildAt(1)).setText(item.status);
		return row;
	}
}
