package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ScoreDetialTO;

/**
 * Balance history rows: content and date. ScoreAdapter shows ScoreDetialTO, which has the same
 * fields, through this class.
 */
public class HistoryAdapter<T> extends LoaderAdapter<T> {

	/**
	 * The flag is true at every call and changes nothing.
	 */
	public HistoryAdapter(Context context, BaseListLoader<T> loader, boolean flag) {
		super(context, loader);
	}

	@Override
	protected View getView(T item, View convertView) {
		View row = convertView != null ? convertView : newRow(mContext, 2);
		TextView[] lines = lines(row);
		if (item instanceof ScoreDetialTO) {
			lines[0].setText(((ScoreDetialTO) item).content);
			lines[1].setText(((ScoreDetialTO) item).createdDate);
		} else {
			lines[0].setText(((BalanceDetialTO) item).content);
			lines[1].setText(((BalanceDetialTO) item).createdDate);
		}
		return row;
	}
}
