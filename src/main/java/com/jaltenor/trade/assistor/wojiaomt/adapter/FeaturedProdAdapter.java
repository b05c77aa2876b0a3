package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.constant.DataConstant;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemRecommendTO;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

/**
 * Items recommended beside an item: icon, title, server and price.
 */
public class FeaturedProdAdapter extends LoaderAdapter<ItemRecommendTO> {

	public FeaturedProdAdapter(Context context, BaseListLoader<ItemRecommendTO> loader) {
		super(context, loader);
	}

	@Override
	protected View getView(ItemRecommendTO item, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = newRow(mContext, 3);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ZoomUtil.getIntForScalX(80), ZoomUtil.getIntForScalX(80));
			lp.rightMargin = ZoomUtil.getIntForScalX(15);
			row.addView(new ImageView(mContext), 0, lp);
		}
		DetailBinderFactory.bindIconNoRoundCorner((ImageView) row.getChildAt(0), item.icon, DataConstant.defaultIcon2);
		TextView[] lines = lines(row);
		lines[0].setText(item.title);
		lines[1].setText(item.server);
		lines[2].setText("￥" + item.price);
		return row;
	}
}
