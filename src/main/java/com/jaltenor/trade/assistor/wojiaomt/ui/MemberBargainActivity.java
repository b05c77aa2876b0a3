/*
 * Shows the member's bargain list and lets the user either send the seller a reminder SMS or
 * cancel a bargain. Row buttons in MemberBargainAdapter carry a BargainListItemTO as their view
 * tag. The click listeners copy its id into mCurrentId and open a confirm dialog. On confirm,
 * dealRemind or dealCancel posts the token and that id. mCurrentId is the shared state between the
 * click and the request, so each confirm acts on whichever row was clicked last. The list loader
 * is built in init, starts loading in onResume, and is refreshed after a successful cancel.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.MemberBargainAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ConfirmCancaelLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的议价界面
 *
 */
public class MemberBargainActivity extends BaseActivity {
	/**
	 * Root view, inflated in init and handed to the base class as this screen's content.
	 */
	private View mView;
	private ListView mListView;
	private Context mContext;
	private MemberBargainAdapter mAdapter;
	private BaseListLoader<BargainListItemTO> mBaseListLoader;
	/**
	 * Id of the last clicked bargain, as a string. The remind and cancel listeners write it, and
	 * dealRemind and dealCancel read it when building the request parameters.
	 */
	private String mCurrentId;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		// init runs before the view is returned, so the loader already exists when onResume calls
		// startLoadItems on it.
		init();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void init(){
		mContext = this;
		mView = View.inflate(mContext,R.layout.member_activity, null);
		mListView = (ListView) mView.findViewById(R.id.member_item_listview);
		// This one loader instance is passed to the adapter and is also the one that onResume and
		// dealCancel start and refresh.
		mBaseListLoader = new BaseListLoader<BargainListItemTO>(JaltenorApp.get().getRequestQueue(),UriHelper.getMemberBargainsUri(20, 0), true);
		mAdapter = new MemberBargainAdapter(mContext, mBaseListLoader);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		// All three listeners are handed to the adapter; the remind and cancel ones read a
		// BargainListItemTO from the clicked view's tag.
		mAdapter.setOnRemindClickListenr(onRemindClickListenr);
		mAdapter.setOnCancelClickListenr(onCancelClickListenr);
		mAdapter.setOnEnableCancelClickListenr(onEnanleCancelClickListenr);
	}
	
	 OnClickListener onRemindClickListenr = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BargainListItemTO  mBargainListItemTO = (BargainListItemTO) v.getTag();
				// A view without a tag is ignored: no id is stored and no dialog opens.
				if (mBargainListItemTO != null) {
					// Stored before the dialog opens because the confirm callback only triggers
					// dealRemind, which takes the id from this field rather than from the row.
					mCurrentId = mBargainListItemTO.id+"";
					remindBargainAtion(mBargainListItemTO.title);
				}
				
			}
		};
	 
	OnClickListener onCancelClickListenr = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BargainListItemTO  mBargainListItemTO = (BargainListItemTO) v.getTag();
				if (mBargainListItemTO != null) {
					mCurrentId = mBargainListItemTO.id+"";
					cancelBargainAtion(mBargainListItemTO.title);
				}
				
			}
		};
		
	OnClickListener onEnanleCancelClickListenr = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only shows a toast; no request is sent for this button.
			Toast.makeText(mContext, "议价半小时后才可以取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 提醒卖家操作
	 * @param remindStr 提醒的商品名称
	 */
	private void remindBargainAtion( String remindStr) {
		ConfirmCancaelLayout mConfirmCancaelLayout = new ConfirmCancaelLayout(mContext);
		mConfirmCancaelLayout.getTitleTextView().setText("是否花费0.1元给卖家发送提醒短信？");
		TextView mTextView = mConfirmCancaelLayout.getNoticeTextView();
		mTextView.setText("议价商品:" + remindStr);
		// Lets any link spans in the notice text respond to taps inside the dialog.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		DialogHelper.showConfirmCancaelDialog(mConfirmCancaelLayout,
				new OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Runs only when the user confirms; the dialog is dismissed before the request
					// starts.
					DialogHelper.dissmissConfirmCancelDialog();
					dealRemind();
				}
			});
		
	}


	/**
	 * 提醒卖家操作
	 */
	private void dealRemind() {
		Map<String,String> mParams = new HashMap<String,String>();
		mParams.put("token", UriHelper.getToken());
		// mCurrentId holds whatever the most recent remind or cancel click stored.
		mParams.put("bargainId", mCurrentId);
		DetailModel detailModel = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper
				.getMemberSmsRemindBargainsUri(), JaltenorApp
				.get().getApiContext(), mParams);
		/**
		 * 获取数据
		 */
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSucess4JSONObject(JSONObject response,int resultCode, String resultMsg) {
						// A 200 counts as success. The server's resultMsg wins over the default
						// text, so a 200 with an empty message shows "提醒卖家成功".
						if (resultCode == 200) {
							String message = TextUtils.isEmpty(resultMsg) ? "提醒卖家成功" : resultMsg;
							Toast.makeText(MemberBargainActivity.this.mContext, message, Toast.LENGTH_SHORT).show();
						}else {
							String message = TextUtils.isEmpty(resultMsg) ? "提醒卖家失败" : resultMsg;
							Toast.makeText(MemberBargainActivity.this.mContext, message, Toast.LENGTH_SHORT).show();
						}
					}
					// Left empty because results are handled in onSucess4JSONObject with the code
					// and message.
					@Override
					public void onSuccess(JSONObject t) {
					}
				});
	}
	
	
	private void cancelBargainAtion( String cancelStr) {
		ConfirmCancaelLayout mConfirmCancaelLayout = new ConfirmCancaelLayout(mContext);
		mConfirmCancaelLayout.getTitleTextView().setText("确定取消该次议价吗？");
		TextView mTextView = mConfirmCancaelLayout.getNoticeTextView();
		mTextView.setText("议价商品:" + cancelStr);
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		DialogHelper.showConfirmCancaelDialog(mConfirmCancaelLayout,
				new OnClickListener() {	
				@Override
				public void onClick(View v) {
					DialogHelper.dissmissConfirmCancelDialog();
					dealCancel();
				}
			});
		
	}
	
	private void dealCancel() {
		Map<String,String> mParams = new HashMap<String,String>();
		mParams.put("token", UriHelper.getToken());
		mParams.put("bargainId", mCurrentId);
		DetailModel detailModel = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper
				.getMemberCancelBargainsUri(), JaltenorApp
				.get().getApiContext(), mParams);
		/**
		 * 获取数据
		 */
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSucess4JSONObject(JSONObject response,int resultCode, String resultMsg) {
						if (resultCode == 200) {
							// Only a successful cancel reloads the list, so the cancelled
							// bargain's new state is shown; a reminder leaves the list unchanged.
							mBaseListLoader.refresh();
							String message = TextUtils.isEmpty(resultMsg) ? "取消议价成功" : resultMsg;
							Toast.makeText(MemberBargainActivity.this.mContext, message, Toast.LENGTH_SHORT).show();
						}else {
							String message = TextUtils.isEmpty(resultMsg) ? "取消议价失败" : resultMsg;
							Toast.makeText(MemberBargainActivity.this.mContext, message, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onSuccess(JSONObject t) {
					}
				});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: registers this activity, points the navigation bar's back action
        // to onBackPressed, and starts loading items again.
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("我的议价",new OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		onBackPressed();
        	}
        });
        mBaseListLoader.startLoadItems();
    }
    
    @Override
    public void onBackPressed() {
    	// Back opens AccountOverviewActivity with an explicit intent instead of calling the
    	// default back handling.
    	Intent intent = new Intent();
    	intent.setClass(this, AccountOverviewActivity.class);
    	startActivity(intent);
    }
}
