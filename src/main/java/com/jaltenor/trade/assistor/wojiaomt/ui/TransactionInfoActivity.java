/*
 * Reads sgId, goodsId, cId, groupType and type from the intent, shows a title, requests the form
 * model, and lets ControlsViewManger build the input views from it. Only after a good response
 * does initSubmit add the agreement and the submit button, so mAgree and submit exist only then.
 * submit collects the form values from the manager, adds the ids and type, posts them, and on
 * success opens MyGoodsActivity and closes this screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.ControlsViewManger;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The sale form the server gives (ModelViewTO) for a new item of game sgId in category
 * goodsId/cId (type 1, from TradingOptionsActivity2) or for putting item sgId on sale again (type 2,
 * from the item page).
 */
public class TransactionInfoActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mView;
	private ControlsViewManger mViewManger;
	/**
	 * Copied from the intent once; mGoodsId may later be replaced by the server's value.
	 */
	private String mSgId, mGoodsId, mCId, mGroupType;
	private int mType;
	private CheckBox mAgree;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mViewManger = new ControlsViewManger(this);
		Intent intent = getIntent();
		mSgId = intent.getStringExtra("sgId");
		mGoodsId = intent.getStringExtra("goodsId");
		mCId = intent.getStringExtra("cId");
		mGroupType = intent.getStringExtra("groupType");
		// A missing "type" extra counts as 1.
		mType = intent.getIntExtra("type", 1);
		String path = intent.getStringExtra("path");
		mView = new LinearLayout(this);
		mView.setOrientation(LinearLayout.VERTICAL);
		int pad = ZoomUtil.getIntForScalX(15);
		mView.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		// The path extra wins; without it the game name is shown.
		title.setText(TextUtils.isEmpty(path) ? intent.getStringExtra("gameName") : path);
		mView.addView(title);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(mView);
		initModelView();
		return scroll;
	}

	private void initModelView() {
		DetailModelUtil.getData(UriHelper.getTransactionInfoUri(mSgId, mGoodsId, mCId, mGroupType, mType), null,
				new AbstractDataCallback<ModelViewTO>(null, mContext) {
					@Override
					public void onSuccess(ModelViewTO t) {
						if (t.resultCode != 200) {
							Toast.makeText(mContext, "获取商品信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// A non-empty goodsId from the server replaces the intent's value, for
						// both the form and the submission.
						if (TextUtils.isNotEmpty(t.goodsId)) {
							mGoodsId = t.goodsId;
						}
						// the price field shows the fees of this category
						mViewManger.setGoodsId(mGoodsId);
						// A null form is skipped, but the agreement and submit button are still
						// added.
						View form = mViewManger.getViewFromData(t.modelViewListTo);
						if (form != null) {
							mView.addView(form);
						}
						// Called only on a good response; on failure the screen keeps just its
						// title and has no submit button.
						initSubmit(t.agreement);
					}
				});
	}

	private void initSubmit(String agreement) {
		mAgree = new CheckBox(this);
		// With no agreement the checkbox is never shown and starts checked, so submit's agreement
		// check passes.
		if (TextUtils.isNotEmpty(agreement)) {
			TextView tv = new TextView(this);
			tv.setText(Html.fromHtml(agreement));
			mView.addView(tv);
			mAgree.setText("我已阅读并同意以上交易协议");
			mView.addView(mAgree);
		} else {
			mAgree.setChecked(true);
		}
		Button submit = new Button(this);
		submit.setText("确认发布");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		mView.addView(submit);
	}

	private void submit() {
		// A null map stops the submission; the form is checked before the agreement.
		Map<String, String> map = mViewManger.getValueOfViews();
		if (map == null) {
			return;
		}
		if (!mAgree.isChecked()) {
			Toast.makeText(mContext, "请先阅读并同意交易协议", Toast.LENGTH_SHORT).show();
			return;
		}
		// These keys are put after the form values, so they replace any form value with the same
		// key.
		map.put("token", UriHelper.getToken());
		map.put("sgId", mSgId);
		map.put("goodsId", mGoodsId);
		map.put("cId", mCId);
		map.put("groupType", mGroupType);
		map.put("type", String.valueOf(mType));
		DetailModelUtil.getData(UriHelper.getSellSubmitUri(), map, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "发布成功" : resultMsg, Toast.LENGTH_SHORT).show();
					// the seller's goods on sale
					startActivity(new Intent(mContext, MyGoodsActivity.class).putExtra("flag", 1));
					// Finished so back from the goods list does not return to the submitted form.
					finish();
				} else {
					Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "发布失败" : resultMsg, Toast.LENGTH_SHORT).show();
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
		getNavigationBarWidget().setCustomStyle("填写出售信息", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
