package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListItemTO;

import java.util.List;

/**
 * The service agents an order's chat can go to: icon and name, in the IM list's rows.
 */
public class OrderImAdapter extends ArrayAdapter<CSListItemTO> {

	public OrderImAdapter(Context context) {
		super(context, 0);
	}

	public void setDate(List<CSListItemTO> agents) {
		clear();
		addAll(agents);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.im_chat_item, null);
		row.findViewById(R.id.im_listview_item_state).setVisibility(View.GONE);
		DetailBinderFactory.bindIconNoRoundCorner((ImageView) row.findViewById(R.id.im_listview_item_icon),
				getItem(position).icon, null);
		((TextView) row.findViewById(R.id.im_listview_item_name)).setText(getItem(position).name);
		return row;
	}
}
