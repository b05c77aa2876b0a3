/*
 * Shows one trade item's detail page and lets a logged-in user add it to or remove it from their
 * favourites. The item either arrives as an ItemTO extra and is used at once, or is fetched using
 * the gameId extra. In both cases action builds the title, middle and bottom views from mItemTo,
 * and dynamicInitStyle sets the navigation bar title and favourite icon. mItemTo is the shared
 * state: the price-update runnable refetches it by its id and rebuilds the body, and the favourite
 * toggle flips its isFavor flag after a successful request.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.GameDetailBottomView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.GameDetailMiddleView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.GameDetailTitleView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameItemDetailActvity extends BaseActivity {

	private View			mView;

	private ItemTO			mItemTo;
	private Context			mContext;

	private GameDetailTitleView mTitleView;
	private LinearLayout	mBodyLayout;

	private String			mGameId;
	private String			mGameTitle;

	/**
	 * Toast texts chosen in dealSumbit before the request is sent and read back in its callback.
	 */
	private String			mMsg;
	private String			mErrorMsg;

	protected String		mAvailBalance;

	/**
	 * Passed to the middle view; running it reloads the item from the server and rebuilds the
	 * whole body.
	 */
	private Runnable		updatePriceCallBack	= new Runnable() {
													@Override
													public void run() {
														initItemTo();
													}
												};

	private String			mSkipActivityName;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mGameId = getIntent().getStringExtra("gameId");
		mGameTitle = getIntent().getStringExtra("gameName");
		mItemTo = getIntent().getParcelableExtra("ItemTO");
		// Read here and compared in onBackPressed.
		mSkipActivityName = getIntent().getStringExtra("KEY_INTENT_WHICH_ACTIVITY");
		initView();

		if (mItemTo != null) {
			action(mItemTo.isOnlineTrade);
		} else if (TextUtils.isNotEmpty(mGameId)) {
			// Until the item loads, the bar shows the passed game name and the selected icon;
			// dynamicInitStyle replaces both once the fetch succeeds.
			getNavigationBarWidget().setRightImageStyle(mGameTitle, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			}, rightListener, R.drawable.collect_select);
			getBottomNavigationBar().setVisibility(View.VISIBLE);

			initItemTo();
		}

		return mView;
	}

	private void initItemTo() {
		// When an item is already loaded, its id overrides the intent's gameId, so a refresh
		// fetches the same item.
		if (mItemTo != null)
			mGameId = String.valueOf(mItemTo.id);

		DetailModel<ItemTO> dm = new DetailModel<ItemTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getShopGameItemInfoUri(mGameId), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(dm, new AbstractDataCallback<ItemTO>(null, mContext) {
			@Override
			public void onSuccess(ItemTO t) {

				// Non-200 results leave the current item and views unchanged.
				if (t.resultCode == 200) {
					mItemTo = t;
					if (mItemTo != null)
					action(mItemTo.isOnlineTrade);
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
		// Re-applies the title and favourite icon each time the page resumes, once an item is
		// known.
		if (mItemTo != null)
			dynamicInitStyle();
	}

	private void dynamicInitStyle() {

		String title = mItemTo.title;

		int iconRes = mItemTo.isFavor ? R.drawable.collect_select : R.drawable.collect_normal;

		getNavigationBarWidget().setRightImageStyle(title, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				onBackPressed();
			}
		}, rightListener, iconRes);

		getBottomNavigationBar().setVisibility(View.VISIBLE);
	}

	private void initView() {
		mView = View.inflate(getApplicationContext(), R.layout.gameitemdetail_activity, null);
		mBodyLayout = (LinearLayout) mView.findViewById(R.id.linearLayoutContent);
	}

	private void action(boolean isOnlineTrade) {
		// Clears the old views first, so a refresh replaces the body rather than appending a
		// second copy.
		mBodyLayout.removeAllViews();

		// isMyGoods selects the seller layout for all three views.
		boolean isSeller = mItemTo.isMyGoods;

		mTitleView = new GameDetailTitleView(mContext, mItemTo, isSeller);
		GameDetailMiddleView middleView = new GameDetailMiddleView(mContext, mItemTo, isSeller, updatePriceCallBack);
		GameDetailBottomView bottomView = new GameDetailBottomView(mContext, mItemTo, isSeller);

		mBodyLayout.addView(mTitleView);
		mBodyLayout.addView(middleView);
		mBodyLayout.addView(bottomView);

		dynamicInitStyle();
	}

	private void dealSumbit() {
		// the item may still be loading
		if (mItemTo == null)
			return;
		Uri uri = null;
		// Chooses the request from the current flag: an item not yet favoured is added, and a
		// favoured one is removed.
		if (!mItemTo.isFavor) {
			uri = UriHelper.getFavorAddUri();
			mMsg = "收藏成功";
			mErrorMsg = "收藏失败";
		} else {
			uri = UriHelper.getMemberFavordeleteUri();
			mMsg = "取消收藏成功";
			mErrorMsg = "取消收藏失败";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("itemId", "" + mItemTo.id);
		DetailModel<JSONObject> dm = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), uri, JaltenorApp.get().getApiContext(), params);
		DetailModelUtil.getData(dm, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {

					// The icon is set from the old flag before the flag is flipped: an item that
					// was not favoured gets the selected icon, and then isFavor becomes true.
					getNavigationBarWidget().setRightImage(mItemTo.isFavor ? R.drawable.collect_normal : R.drawable.collect_select);
					mItemTo.isFavor = !mItemTo.isFavor;
					Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Field initializers run when the activity is constructed, so this listener exists before
	 * getMainViewInOnCreateMethod passes it to the bar.
	 */
	private View.OnClickListener	rightListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Users who are not logged in are sent to
													// LoginActivity2, and no request is made.
													if (JaltenorApp.isLogin) {
														dealSumbit();
													} else {
														Intent intent = new Intent(mContext, LoginActivity2.class);
														startActivity(intent);
														Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
													}
												}
											};

	@Override
	public void onBackPressed() {

		if (mSkipActivityName != null && mSkipActivityName.equals("MEMBER_FAVOR_ACTVITY")) {
			// Sets the app-wide isVisible flag before finishing.
			JaltenorApp.isVisible = true;
			GameItemDetailActvity.this.finish();
		} else {
			JaltenorApp.isVisible = true;
			GameItemDetailActvity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only sets the app-wide flag; the request code, result code and returned intent are
		// ignored.
		JaltenorApp.isVisible = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
