package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.List;

/**
 * Goods categories as a tree: each row is indented by its level, and a row with children shows
 * whether it is expanded.
 */
public class TreeViewAdapter extends ArrayAdapter<GoodsCategoryItemTO> {
	private int mResource;
	/** false for one level a screen: no indent, and an arrow on rows with children */
	protected boolean mTree = true;

	public TreeViewAdapter(Context context, int resource, List<GoodsCategoryItemTO> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(getContext(), mResource, null);
		GoodsCategoryItemTO item = getItem(position);
		((TextView) row.findViewById(R.id.treeview_item_text)).setText(item.name);
		ImageView icon = (ImageView) row.findViewById(R.id.treeview_item_icon);
		icon.setVisibility(item.getArray() != null && item.getArray().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		icon.setImageResource(!mTree ? R.drawable.arrow_enter_setting
				: item.isExpanded() ? R.drawable.gift_sellview_up : R.drawable.gift_sellview_down);
		row.setPadding(ZoomUtil.getIntForScalX(15) * (1 + (mTree ? 2 * item.getLevel() : 0)), row.getPaddingTop(),
				row.getPaddingRight(), row.getPaddingBottom());
		return row;
	}
}
