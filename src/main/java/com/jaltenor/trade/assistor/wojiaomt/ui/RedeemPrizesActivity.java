/*
 * Lists redeemable awards in a vertical scroll, one row per AwardCardsItemTO showing its name,
 * explanation, the three card names with counts, and a redeem button. loadAwards clears mView and
 * rebuilds it on each response, so it serves both the first load and the refresh after a
 * successful redemption. A redemption goes through a DialogHelper confirmation and then posts the
 * award id; the result toast uses the server's message when given.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 兑奖: the event's awards with the cards each takes and how many of them the user holds; the
 * server checks the cards when one is redeemed.
 */
public class RedeemPrizesActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen hides BaseActivity's bottom navigation bar.
		bottomNavigationBar.setVisibility(View.GONE);
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mView = new LinearLayout(this);
		mView.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(mView);
		// Started before the view is returned; mView already exists, so the callback can fill it
		// whenever the response arrives.
		loadAwards();
		return scroll;
	}

	private void loadAwards() {
		// Typed as Object so the instanceof check below can treat a response that is not a list
		// the same as an empty one.
		DetailModelUtil.getData(UriHelper.getAwardCardsUri(), null, new AbstractDataCallback<Object>(null, mContext) {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object t) {
				// Cleared first so a reload after redeeming replaces the rows instead of adding to
				// them.
				mView.removeAllViews();
				if (!(t instanceof List) || ((List<AwardCardsItemTO>) t).isEmpty()) {
					TextView none = new TextView(mContext);
					none.setText("暂无可兑换的奖品");
					mView.addView(none);
					return;
				}
				for (AwardCardsItemTO item : (List<AwardCardsItemTO>) t) {
					addAward(item);
				}
			}
		});
	}

	private void addAward(final AwardCardsItemTO item) {
		LinearLayout row = new LinearLayout(this);
		int pad = ZoomUtil.getIntForScalX(15);
		row.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(this);
		// Example: cards A, B and C with counts 2, 1 and 3 give "A×2  B×1  C×3".
		final String cards = item.cardOneName + "×" + item.cardOneCnt + "  " + item.cardTwoName + "×" + item.cardTwoCnt + "  "
				+ item.cardThreeName + "×" + item.cardThreeCnt;
		text.setText(item.awardName + "\n" + item.awardExplain + "\n" + cards);
		// Zero width with weight 1 lets the text take all width left over, keeping the button at
		// the right edge.
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button redeem = new Button(this);
		redeem.setText("兑换");
		redeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedeemPrizesDialogLayout info = new RedeemPrizesDialogLayout(mContext);
				info.setTitle("兑换奖品");
				info.setContentInfo("确定用一套卡片兑换" + item.awardName + "吗？");
				DialogHelper.showRedeemPrizesDialog(info, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the request starts, so the confirm button
						// cannot be pressed again on the same dialog.
						DialogHelper.dissmisRedeemPrizesDialog();
						redeem(item.id);
					}
				}, null);
			}
		});
		row.addView(redeem);
		mView.addView(row);
	}

	private void redeem(String awardId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		p.put("awardId", awardId);
		DetailModelUtil.getData(UriHelper.getRedeemPrizesUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				// The server's message wins; without one the toast says success or failure by
				// result code.
				Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? (resultCode == 200 ? "兑奖成功" : "兑奖失败") : resultMsg,
						Toast.LENGTH_LONG).show();
				if (resultCode == 200) {
					// Reloaded only after success, so the list shows the updated award list; a
					// failure leaves the rows as they are.
					loadAwards();
				}
			}
		});
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setPrizesStyle("兑奖", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
