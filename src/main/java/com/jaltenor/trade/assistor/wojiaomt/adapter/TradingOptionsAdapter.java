package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GoodsCategoryItemTO;

import java.util.ArrayList;

/**
 * One level of goods categories a screen: the tree's rows without indent, an arrow on the rows
 * that open a deeper level.
 */
public class TradingOptionsAdapter extends TreeViewAdapter {

	public TradingOptionsAdapter(Context context, ArrayList<GoodsCategoryItemTO> items) {
		super(context, R.layout.treeview_item, items);
		mTree = false;
	}
}
