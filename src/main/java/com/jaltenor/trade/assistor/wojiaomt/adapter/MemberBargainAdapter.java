package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainListItemTO;

import java.text.SimpleDateFormat;

/**
 * The member's bargains: title, prices and date, with a remind and a cancel button, each tagged
 * with its BargainListItemTO. A bargain can be cancelled half an hour after it was made; before
 * that its cancel button gets the "not yet" listener.
 */
public class MemberBargainAdapter extends LoaderAdapter<BargainListItemTO> {
	private OnClickListener mOnRemindClickListenr;
	private OnClickListener mOnCancelClickListenr;
	private OnClickListener mOnEnableCancelClickListenr;

	public MemberBargainAdapter(Context context, BaseListLoader<BargainListItemTO> loader) {
		super(context, loader);
	}

	public void setOnRemindClickListenr(OnClickListener l) {
		mOnRemindClickListenr = l;
	}

	public void setOnCancelClickListenr(OnClickListener l) {
		mOnCancelClickListenr = l;
	}

	public void setOnEnableCancelClickListenr(OnClickListener l) {
		mOnEnableCancelClickListenr = l;
	}

	@Override
	protected View getView(BargainListItemTO item, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			Button remind = new Button(mContext);
			Button cancel = new Button(mContext);
			remind.setText("提醒");
			cancel.setText("取消");
			row = newRow(mContext, 3, remind, cancel);
		}
		TextView[] lines = lines(row);
		lines[0].setText(item.title);
		lines[1].setText("原价：￥" + item.oriPrice + "  议价：￥" + item.payPrice);
		lines[2].setText(item.createdDate);
		long created = 0;
		try {
			created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.createdDate).getTime();
		} catch (Exception e) {
			// an unreadable date does not hold the cancel back
		}
		row.getChildAt(1).setTag(item);
		row.getChildAt(1).setOnClickListener(mOnRemindClickListenr);
		row.getChildAt(2).setTag(item);
		row.getChildAt(2).setOnClickListener(System.currentTimeMillis() - created < 30 * 60 * 1000
				? mOnEnableCancelClickListenr : mOnCancelClickListenr);
		return row;
	}
}
