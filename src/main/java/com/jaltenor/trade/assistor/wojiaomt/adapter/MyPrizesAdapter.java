package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AwardCardsItemTO;

/**
 * The member's award cards: the award, its explanation and the cards it takes, with a button
 * that shows how to redeem. Each load tells the handler (message 1).
 */
public class MyPrizesAdapter extends LoaderAdapter<AwardCardsItemTO> {
	private Handler mHandler;
	private OnClickListener mOnclickListenr;

	public MyPrizesAdapter(Context context, BaseListLoader<AwardCardsItemTO> loader) {
		super(context, loader);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnclickListenr(OnClickListener l) {
		mOnclickListenr = l;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected View getView(AwardCardsItemTO item, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			Button redeem = new Button(mContext);
			redeem.setText("兑换方式");
			row = newRow(mContext, 3, redeem);
		}
		TextView[] lines = lines(row);
		lines[0].setText(item.awardName);
		lines[1].setText(item.awardExplain);
		lines[2].setText(item.cardOneName + "×" + item.cardOneCnt + "  " + item.cardTwoName + "×" + item.cardTwoCnt
				+ "  " + item.cardThreeName + "×" + item.cardThreeCnt);
		row.getChildAt(1).setOnClickListener(mOnclickListenr);
		return row;
	}
}
