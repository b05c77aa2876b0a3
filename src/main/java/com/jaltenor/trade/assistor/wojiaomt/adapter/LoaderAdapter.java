package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

/**
 * Base of the list adapters over a BaseListLoader: the rows are the loader's items, each change of
 * the loader redraws the list, and showing the last row loads the next page.
 */
public abstract class LoaderAdapter<T> extends BaseAdapter implements ChangedListener {
	protected Context mContext;
	protected BaseListLoader<T> mLoader;
	private ListView mListView;

	public LoaderAdapter(Context context, BaseListLoader<T> loader) {
		mContext = context;
		mLoader = loader;
		loader.addChangedListener(this);
	}

	@Override
	public int getCount() {
		return mLoader.getCount();
	}

	@Override
	public T getItem(int position) {
		return mLoader.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1 && mLoader.isMoreAvailable()) {
			mLoader.loadMoreItems();
		}
		return getView(getItem(position), convertView);
	}

	protected abstract View getView(T item, View convertView);

	/**
	 * The list this adapter fills; inside a ScrollView (the item page) it is given the height of
	 * all its rows on every change, since it cannot scroll there itself.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
		ViewParent p = mListView == null ? null : mListView.getParent();
		while (p != null && !(p instanceof ScrollView)) {
			p = p.getParent();
		}
		if (p != null) {
			int h = 0;
			for (int i = 0; i < getCount(); i++) {
				View row = getView(i, null, mListView);
				row.measure(0, 0);
				h += row.getMeasuredHeight() + (i > 0 ? mListView.getDividerHeight() : 0);
			}
			mListView.getLayoutParams().height = h;
			mListView.requestLayout();
		}
	}

	@Override
	public void onError(Throwable error) {
		// the list keeps what it has
	}

	/**
	 * A new list row (for the other adapters too): n text lines in a column, the first one larger,
	 * then the given views. The row's tag holds the lines.
	 */
	protected static LinearLayout newRow(Context context, int n, View... right) {
		LinearLayout row = new LinearLayout(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		TextView[] lines = new TextView[n];
		for (int i = 0; i < n; i++) {
			lines[i] = new TextView(context);
			lines[i].setTextSize(ZoomUtil.getTextSize(i == 0 ? 26 : 22));
			lines[i].setTextColor(i == 0 ? Color.DKGRAY : Color.GRAY);
			column.addView(lines[i]);
		}
		row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		for (View v : right) {
			v.setFocusable(false);
			row.addView(v);
		}
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = ZoomUtil.getIntForScalX(15);
		row.setPadding(pad, pad, pad, pad);
		row.setTag(lines);
		return row;
	}

	protected static TextView[] lines(View row) {
		return (TextView[]) row.getTag();
	}
}
