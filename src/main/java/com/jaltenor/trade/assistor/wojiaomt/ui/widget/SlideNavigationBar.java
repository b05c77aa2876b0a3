/*
 * Builds four equal-width tabs in the constructor. Each tab is a FrameLayout that holds a centred
 * label and a Badge in its top-right corner, and addTab returns that Badge so the bar can expose
 * two of them. The lit tab is found by checking whether the hosting Context is an instance of the
 * tab's activity class, so the bar lights a tab only when it is inflated with that activity as its
 * context. Clicks read JaltenorApp.isLogin at click time, so a login that happens after the bar
 * was built is seen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.IMActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.MessageListActivity;

/**
 * Bottom tab bar of every screen: 首页, 消息, 客服, 我的. Every tab but 首页 needs a logged-in user;
 * without one it opens LoginActivity2, which goes on to the tab afterwards. The tab of the
 * current screen is lit; mMessageBadge and mIMBadge carry the unread counts of 消息 and 客服.
 */
public class SlideNavigationBar extends LinearLayout {
	public Badge mMessageBadge;
	public Badge mIMBadge;

	public SlideNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF333333);
		// Converts 48 dp to pixels with the screen density; for example, density 2 gives 96 px.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		addTab("首页", HomeActivity.class, null);
		mMessageBadge = addTab("消息", MessageListActivity.class, "MESSAGE_LIST_ACTIVITY");
		mIMBadge = addTab("客服", IMActivity.class, "IM_ACTIVITY");
		addTab("我的", AccountOverviewActivity.class, AccountOverviewActivity.class.getName());
	}

	/** loginTarget is LoginActivity2's KEY_INTENT_WHICH_ACTIVITY for the tab, null if no login is needed. */
	private Badge addTab(String title, final Class<?> target, final String loginTarget) {
		FrameLayout tab = new FrameLayout(getContext());
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(target.isInstance(getContext()) ? 0xFFFB7D67 : Color.WHITE);
		tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Badge badge = new Badge(getContext());
		tab.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		// Width 0 with weight 1 splits the bar evenly among the four tabs.
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();
				// Tapping the current screen's tab starts nothing.
				if (target.isInstance(context)) {
					return;
				}
				Intent intent = new Intent(context, target);
				// loginTarget is null for 首页, so that tab always opens directly. For the other
				// tabs, setClass swaps the target, and the login screen learns where to go only
				// from the extra.
				if (loginTarget != null && !JaltenorApp.isLogin) {
					intent.setClass(context, LoginActivity2.class);
					intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", loginTarget);
				}
				context.startActivity(intent);
			}
		});
		return badge;
	}

	/** Unread-count bubble over a tab; hidden until shown. */
	public static class Badge extends TextView {

		public Badge(Context context) {
			super(context);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.RED);
			// A radius far larger than the badge's height rounds the badge into a pill.
			bg.setCornerRadius(100);
			setBackgroundDrawable(bg);
			setTextColor(Color.WHITE);
			setTextSize(10);
			setPadding(8, 0, 8, 0);
			setVisibility(GONE);
		}

		/** This badge has no animation, so the flag changes nothing. */
		public void show(boolean animate) {
			setVisibility(VISIBLE);
		}

		/** Adds n to the number shown. */
		public void increment(int n) {
			try {
				// Example: a badge showing 3 shows 5 after increment(2). The count lives only in
				// the text, and increment does not reveal a hidden badge, so show must be called
				// as well.
				n += Integer.parseInt(getText().toString());
			} catch (NumberFormatException e) {
				// no number yet: start from n
			}
			setText(String.valueOf(n));
		}
	}
}
