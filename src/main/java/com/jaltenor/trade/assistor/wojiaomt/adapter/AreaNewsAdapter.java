package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.to.NewsListItemTo;

import java.util.ArrayList;

/**
 * A game's news: title and release date.
 */
public class AreaNewsAdapter extends ArrayAdapter<NewsListItemTo> {

	public AreaNewsAdapter(Context context, ArrayList<NewsListItemTo> news) {
		super(context, 0, news);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LoaderAdapter.newRow(getContext(), 2);
		TextView[] lines = LoaderAdapter.lines(row);
		lines[0].setText(getItem(position).title);
		lines[1].setText(getItem(position).releaseDate);
		return row;
	}
}
