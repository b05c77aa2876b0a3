/*
 * Lists the member's favourites from a BaseListLoader and lets each be opened or removed. Each row
 * has a delete button with the shared mDeleteListener, which reads the row's item from the
 * button's tag and asks for confirmation. It then calls delete(), which posts the item id with the
 * token and reloads the list on code 200. onResume also reloads, and back goes to
 * AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.LoaderAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FavorListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ConfirmCancaelLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏: the member's favourite items. A row opens the item's detail; its button removes the
 * favourite after a confirmation.
 */
public class MemberFavorActivity extends BaseActivity {
	private Context mContext;
	private BaseListLoader<FavorListItemTO> mLoader;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		FrameLayout root = new FrameLayout(mContext);
		ListView listView = new ListView(mContext);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		TextView empty = new TextView(mContext);
		empty.setText("暂无收藏");
		empty.setPadding(0, ZoomUtil.getIntForScalX(40), 0, 0);
		empty.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(listView);
		root.addView(empty);
		listView.setEmptyView(empty);
		mLoader = new BaseListLoader<FavorListItemTO>(JaltenorApp.get().getRequestQueue(),
				UriHelper.getMemberFavorListUri(20, 0), true);
		listView.setAdapter(new LoaderAdapter<FavorListItemTO>(mContext, mLoader) {
			@Override
			protected View getView(FavorListItemTO item, View convertView) {
				// A recycled row already has its button; a new row is built once, with the shared
				// listener.
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					Button delete = new Button(mContext);
					delete.setText("取消收藏");
					delete.setOnClickListener(mDeleteListener);
					row = newRow(mContext, 2, delete);
				}
				lines(row)[0].setText(item.title);
				// Without a status the second line is set to null, so a recycled row does not keep
				// the previous item's text.
				lines(row)[1].setText(item.favorItemInfoStatus == null ? null : item.favorItemInfoStatus.description);
				// The tag is reset on every bind, so after recycling, mDeleteListener reads the
				// item now shown in the row.
				row.getChildAt(1).setTag(item);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the click position is the loader's index.
				FavorListItemTO item = mLoader.getItem(position);
				// the detail screen loads the item by this id, and its back just finishes
				Intent intent = new Intent(mContext, GameItemDetailActvity.class);
				intent.putExtra("gameId", item.itemId);
				intent.putExtra("gameName", item.title);
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MEMBER_FAVOR_ACTVITY");
				startActivity(intent);
			}
		});
		return root;
	}

	/**
	 * One listener for all rows; the item comes from the clicked view's tag, which getView sets.
	 */
	private OnClickListener mDeleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final FavorListItemTO item = (FavorListItemTO) v.getTag();
			ConfirmCancaelLayout layout = new ConfirmCancaelLayout(mContext);
			layout.getTitleTextView().setText("确定取消收藏吗？");
			layout.getNoticeTextView().setText("收藏商品:" + item.title);
			DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the request starts.
					DialogHelper.dissmissConfirmCancelDialog();
					delete(item.itemId);
				}
			});
		}
	};

	private void delete(String itemId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("itemId", itemId);
		// Sends the item id with the token; the reply's code alone decides the outcome.
		DetailModelUtil.getData(UriHelper.getMemberFavordeleteUri(), params,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
						if (resultCode == 200) {
							// The list is reloaded from the server rather than having the row
							// removed locally.
							mLoader.refresh();
							Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "取消收藏失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(JSONObject t) {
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
		getNavigationBarWidget().setCustomStyle("我的收藏", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// a favourite may have been removed on the detail screen, so the list is loaded again
		mLoader.refresh();
	}

	@Override
	public void onBackPressed() {
		// Back opens AccountOverviewActivity instead of the default behaviour.
		startActivity(new Intent(mContext, AccountOverviewActivity.class));
	}
}
