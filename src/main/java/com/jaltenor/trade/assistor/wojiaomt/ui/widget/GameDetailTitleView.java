/*
 * Builds a vertical stack of views once, in the constructor, from one ItemTO: a logo, the title
 * and price lines, labelled lines that addLine drops when empty, an optional HTML note and a
 * sideways strip of screenshots. All sizes are 480-wide units scaled by getIntForScalX. Each
 * screenshot keeps a click handler that holds the image address to open in DialogHelper's image
 * dialog.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.List;

/**
 * Top of the item page, above the middle and bottom views: game logo, title, price, server, type,
 * trades, points, the platform's note and the screenshots (a tap shows the original). The reward
 * points are the buyer's, so a seller does not see them.
 */
public class GameDetailTitleView extends MCLinearLayout {

	public GameDetailTitleView(Context context, ItemTO item, boolean isSeller) {
		super(context);
		ImageView logo = new ImageView(context);
		// 80×80 units; with scalX 1.5 that is 120×120 pixels.
		LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(getIntForScalX(80), getIntForScalX(80));
		logoLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, 0);
		addView(logo, logoLP);
		DetailBinderFactory.bindIcon(logo, item.gameLogo);
		addText(item.title, 22, Color.BLACK);
		addText("价格：￥" + item.price, 20, Color.RED);
		addLine("区服：", item.server);
		addLine("类型：", item.type);
		addLine("成交：", item.tradeCnt);
		if (!isSeller) {
			addLine("奖励积分：", item.rewardPoint);
		}
		addLine("安全指数：", item.safePoint);
		// jaltenorDesc is rendered as HTML through Html.fromHtml; when it is empty no line is
		// added.
		if (TextUtils.isNotEmpty(item.jaltenorDesc)) {
			addText(Html.fromHtml(item.jaltenorDesc), 16, Color.GRAY);
		}
		// The app lists are used only when viewSnapshots_app has entries: thumbnails come from it
		// and taps open viewSnapshots_ori. Otherwise snapshots serves as both thumbnail and
		// original.
		boolean app = item.viewSnapshots_app != null && !item.viewSnapshots_app.isEmpty();
		addSnapshots(app ? item.viewSnapshots_app : item.snapshots, app ? item.viewSnapshots_ori : item.snapshots);
	}

	/**
	 * Skips values that TextUtils counts as empty, so no label appears without a value.
	 */
	private void addLine(String label, String value) {
		if (TextUtils.isNotEmpty(value)) {
			addText(label + value, 18, Color.DKGRAY);
		}
	}

	private void addSnapshots(List<String> shown, final List<String> originals) {
		if (shown == null || shown.isEmpty()) {
			return;
		}
		// The row sits inside a HorizontalScrollView, so any number of 120×90 thumbnails scroll
		// sideways instead of being squeezed.
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		LinearLayout row = new LinearLayout(context);
		scroll.addView(row);
		addView(scroll);
		for (int i = 0; i < shown.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getIntForScalX(120), getIntForScalX(90));
			lp.setMargins(getIntForScalX(15), getIntForScalX(10), 0, getIntForScalX(10));
			row.addView(image, lp);
			DetailBinderFactory.bindIconNoRoundCorner(image, shown.get(i), null);
			// Originals are matched by index; if the list is null or shorter, the thumbnail
			// address is opened instead. With 3 thumbnails and 2 originals, a tap on the third
			// opens the third thumbnail.
			final String original = originals != null && i < originals.size() ? originals.get(i) : shown.get(i);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.showImageIMWebViewDialog(original);
				}
			});
		}
	}
}
