package com.jaltenor.trade.assistor.wojiaomt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The inbox: content and date, unread ones in bold, with a check box whose view id is the message
 * id. The checked state is kept by message id in the checked cache.
 */
public class MessageAdapter extends LoaderAdapter<MessageItemTO> {
	private Map<Long, Boolean> mCheckedCache = new HashMap<Long, Boolean>();
	private OnClickListener mCheckBoxOnClickListener;

	public MessageAdapter(Context context, BaseListLoader<MessageItemTO> loader) {
		super(context, loader);
	}

	public void setCheckBoxOnClickListener(OnClickListener l) {
		mCheckBoxOnClickListener = l;
	}

	public Map<Long, Boolean> getCheckedCache() {
		return mCheckedCache;
	}

	@Override
	protected View getView(MessageItemTO item, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = newRow(mContext, 2, new CheckBox(mContext));
			lines(row)[0].setMaxLines(2);
		}
		TextView[] lines = lines(row);
		lines[0].setText(Html.fromHtml(item.content));
		lines[0].setTypeface(null, item.isRead == 0 ? Typeface.BOLD : Typeface.NORMAL);
		lines[1].setText(item.createdDate);
		CheckBox box = (CheckBox) row.getChildAt(1);
		box.setId((int) item.id);
		box.setChecked(Boolean.TRUE.equals(mCheckedCache.get(item.id)));
		box.setOnClickListener(mCheckBoxOnClickListener);
		return row;
	}
}
