/*
 * Runs the card-collecting event screen. It builds two text views and three buttons, and loadCards
 * fills them from the award-cards URI on every onResume, so the card counts are fresh whenever the
 * screen comes back. Scratching posts the token to the scratch URI, shows the server's answer and,
 * on code 200, calls loadCards again. loadCards writes into mExplain and mCards, so
 * getMainViewInOnCreateMethod must have built them before the first onResume.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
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
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新春集卡: scratching gives the user one of the event's cards; a full set of an award's three cards
 * is redeemed in RedeemPrizesActivity, and the prizes won are in MyPrizesActivity.
 */
public class ChineseNewYearActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mView;
	private TextView mExplain, mCards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden after super.onCreate, so the base setup runs first and the bottom bar is no
		// longer shown on this screen.
		bottomNavigationBar.setVisibility(View.GONE);
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mView = new LinearLayout(this);
		mView.setOrientation(LinearLayout.VERTICAL);
		int pad = ZoomUtil.getIntForScalX(20);
		mView.setPadding(pad, pad, pad, pad);
		mExplain = new TextView(this);
		mView.addView(mExplain);
		mCards = new TextView(this);
		mCards.setTextSize(ZoomUtil.getTextSize(26));
		mCards.setPadding(0, pad, 0, pad);
		mView.addView(mCards);
		// addButton appends to mView in call order, so the three buttons sit below the two texts
		// in this order.
		addButton("刮一刮").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scratch();
			}
		});
		addButton("去兑奖").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RedeemPrizesActivity.class));
			}
		});
		addButton("我的奖品").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// back there brings this screen again
				startActivity(new Intent(mContext, MyPrizesActivity.class).putExtra("flag", true));
				// Finishing here means this screen is not left waiting underneath
				// MyPrizesActivity; the copy that MyPrizesActivity brings back is a new one.
				finish();
			}
		});
		ScrollView scroll = new ScrollView(this);
		scroll.addView(mView);
		return scroll;
	}

	private Button addButton(String text) {
		Button bt = new Button(this);
		bt.setText(text);
		mView.addView(bt);
		return bt;
	}

	/** The event's rules and the user's cards, from the first award. */
	private void loadCards() {
		// A null parameter map goes with the request, because the card list needs no token here.
		DetailModelUtil.getData(UriHelper.getAwardCardsUri(), null, new AbstractDataCallback<Object>(null, mContext) {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object t) {
				// A result that is not a list, or is an empty list, means no award exists yet; the
				// rules text is left as it was and only the notice shows.
				if (!(t instanceof List) || ((List<AwardCardsItemTO>) t).isEmpty()) {
					mCards.setText("活动暂未开始");
					return;
				}
				AwardCardsItemTO item = ((List<AwardCardsItemTO>) t).get(0);
				mExplain.setText(TextUtils.ToDBC(item.cardExplain));
				// All three card names and counts of the first award, then its tip, one per line,
				// e.g. "卡A ×2".
				mCards.setText("我的卡片：\n" + item.cardOneName + " ×" + item.cardOneCnt + "\n" + item.cardTwoName + " ×" + item.cardTwoCnt
						+ "\n" + item.cardThreeName + " ×" + item.cardThreeCnt + "\n" + item.tip);
			}
		});
	}

	private void scratch() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		DetailModelUtil.getData(UriHelper.getScratchCardUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {
			// The answer is handled in onSucess4JSONObject, which also gets the result code and
			// message, so this is left empty.
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				// The server's message wins; only when it is empty does the code pick the text,
				// 200 giving "刮卡成功" and anything else "刮卡失败".
				Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? (resultCode == 200 ? "刮卡成功" : "刮卡失败") : resultMsg,
						Toast.LENGTH_LONG).show();
				// Only a successful scratch can change the counts, so only then are the cards
				// loaded again.
				if (resultCode == 200) {
					loadCards();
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
		getNavigationBarWidget().setPrizesStyle("新春集卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// cards redeemed meanwhile count again
		loadCards();
	}
}
