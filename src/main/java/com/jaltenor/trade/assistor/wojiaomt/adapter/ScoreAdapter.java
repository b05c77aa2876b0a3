package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ScoreDetialTO;

/**
 * Score history rows, shown like the balance history.
 */
public class ScoreAdapter extends HistoryAdapter<ScoreDetialTO> {
	public ScoreAdapter(Context context, BaseListLoader<ScoreDetialTO> loader) {
		super(context, loader, true);
	}
}
