/*
 * Shows the coupon list. getMainViewInOnCreateMethod builds a ListView over a BaseListLoader for
 * the coupon-list URI, with a LoaderAdapter that fills three-line rows. onResume sets the title
 * and reloads the list. Back goes to AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.LoaderAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

/**
 * 我的代金券: the member's coupons that still have uses left, for any item.
 */
public class MemberCouponActvity extends BaseActivity {
	private Context mContext;
	private BaseListLoader<CouponListItemTO> mLoader;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		// The list and its empty message share a FrameLayout; setEmptyView makes the ListView show
		// the message only while the adapter is empty.
		FrameLayout root = new FrameLayout(mContext);
		ListView listView = new ListView(mContext);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		TextView empty = new TextView(mContext);
		empty.setText("暂无代金券");
		empty.setPadding(0, ZoomUtil.getIntForScalX(40), 0, 0);
		empty.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(listView);
		root.addView(empty);
		listView.setEmptyView(empty);
		// no item id: the coupons of every item
		mLoader = new BaseListLoader<CouponListItemTO>(JaltenorApp.get().getRequestQueue(),
				UriHelper.getCouponListUri(""), true);
		listView.setAdapter(new LoaderAdapter<CouponListItemTO>(mContext, mLoader) {
			@Override
			protected View getView(CouponListItemTO item, View convertView) {
				// A recycled row is reused; otherwise newRow builds one with three text lines.
				View row = convertView != null ? convertView : newRow(mContext, 3);
				TextView[] lines = lines(row);
				lines[0].setText(item.title);
				// Price and remaining count are printed as the item holds them.
				lines[1].setText("面值：￥" + item.price + "    剩余：" + item.remainCnt + "张");
				// The notice is added on a second line only when it is not null.
				lines[2].setText("有效期至：" + item.validDate + (item.notice == null ? "" : "\n" + item.notice));
				return row;
			}
		});
		return root;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("我的代金券", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// coupons are used up by purchases, so the list is loaded again on each resume
		mLoader.refresh();
	}

	@Override
	public void onBackPressed() {
		// Back opens AccountOverviewActivity instead of the default behaviour.
		startActivity(new Intent(mContext, AccountOverviewActivity.class));
	}
}
