package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.PinnedListView;

import java.util.List;

/**
 * The games grouped by section ("推荐游戏", "#", "A"...): the first row of each section carries the
 * section header, and the header of the top section stays pinned over the list, pushed up by the
 * next one.
 */
public class GameAdapter extends ArrayAdapter<GameListDetialTO> implements AbsListView.OnScrollListener,
		PinnedListView.PinnedHeaderAdapter {
	private List<String> mSections;
	private List<Integer> mStarts;

	public GameAdapter(Context context, List<GameListDetialTO> games, List<String> sections, List<Integer> starts) {
		super(context, 0, games);
		mSections = sections;
		mStarts = starts;
	}

	/**
	 * The section of a position: the last one starting at or before it.
	 */
	private int section(int position) {
		int s = mStarts.size() - 1;
		while (s > 0 && mStarts.get(s) > position) {
			s--;
		}
		return s;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(LayoutInflater.from(getContext()).inflate(R.layout.pinned_header_listview_head, row, false));
			row.addView(LoaderAdapter.newRow(getContext(), 1));
		}
		int s = section(position);
		row.getChildAt(0).setVisibility(mStarts.get(s) == position ? View.VISIBLE : View.GONE);
		configurePinnedHeader(row.getChildAt(0), position, 255);
		LoaderAdapter.lines(row.getChildAt(1))[0].setText(getItem(position).title);
		return row;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}
		int next = section(position) + 1;
		return next < mStarts.size() && mStarts.get(next) == position + 1 ? PINNED_HEADER_PUSHED_UP
				: PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.pinned_header_text)).setText(mSections.get(section(position)));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		((PinnedListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
