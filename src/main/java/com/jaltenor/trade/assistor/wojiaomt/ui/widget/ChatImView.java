package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ModelRequest;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Vertical panel of IM recipients: a title, a dashed divider, then the list. It keeps one chosen
 * row and reports that choice, and each change of it, through OnItemChoosedListener.
 */
public class ChatImView extends LinearLayout {
	private Context mContext;
	private ListView mImChatItemListView;
	private BaseAdapter mAdapter;
	/**
	 * 记录最新被点击的item位置
	 */
	private int mChoosedPosition = 0;
	private SlidingMenu mSlidingMenuContainer;
	/**
	 * 其他环节对listView中特定的Item进行选定,指定显示位置
	 */
	private String mKey;
	/**
	 * 记录之前传进来的key,判断是否处于聊天状态
	 */
	private String mCurrentKey;
	private IMRecipientsTO mIMRecipientsTO;
	private OnItemChoosedListener mOnItemChoosedListener;
	private boolean mUnreadCntFlag;
	private Handler mHandler;
	private NewMsgSettings.NewMsgListener mNewMsgListener;

	/**
	 * 上次已回调过的选中位置,位置不变时不再回调
	 */
	private int mLastPosition = -1;

	public ChatImView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ChatImView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ChatImView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * Only this constructor sets mHandler and mSlidingMenuContainer. Without them, drawing the last
	 * row sends no unread notice and clicking a row closes no menu.
	 */
	public ChatImView(Context context, SlidingMenu container, Handler mHandler) {
		super(context);
		this.mContext = context;
		this.mSlidingMenuContainer = container;
		this.mHandler = mHandler;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.bg_base);
		mAdapter = new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the recipient. Use getIMSessionKeyTO for the
				// data.
				return position;
			}

			@Override
			public int getCount() {
				if (mIMRecipientsTO != null
						&& mIMRecipientsTO.recipients != null) {
					return mIMRecipientsTO.recipients.size();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder mViewHolder = null;
				if (convertView != null
						&& convertView.getTag() instanceof ViewHolder) {
					mViewHolder = (ViewHolder) convertView.getTag();
				} else {
					mViewHolder = new ViewHolder();
					convertView = View.inflate(mContext,
							R.layout.im_chat_item, null);
					mViewHolder.mChatIcon = (ImageView) convertView
							.findViewById(R.id.im_listview_item_icon);
					mViewHolder.mChatName = (TextView) convertView
							.findViewById(R.id.im_listview_item_name);
					mViewHolder.mChatStae = (ImageView) convertView
							.findViewById(R.id.im_listview_item_state);
					convertView.setTag(mViewHolder);
				}
				IMSessionKeyTO mIMRecipientInfo = getIMSessionKeyTO(position);
				if (mIMRecipientInfo != null) {
					String icon = mIMRecipientInfo.iconUri;
					// An empty icon or name shows the default icon or no name, so that a recycled
					// row does not keep the values it showed before.
					if (TextUtils.isNotEmpty(icon)) {
						DetailBinderFactory.bindIconNoRoundCorner(
								mViewHolder.mChatIcon, icon, null);
					} else {
						DetailBinderFactory.bindIconNoRoundCorner(
								mViewHolder.mChatIcon, icon, R.drawable.icon_null_game);
					}
					String tabname = mIMRecipientInfo.tabname;
					if (TextUtils.isNotEmpty(tabname)) {
						mViewHolder.mChatName.setText(tabname);
					} else {
						mViewHolder.mChatName.setText("");
					}

					// The unread dot shows only when the recipient has unread messages and is not
					// the session passed to refreshView. Once set, mUnreadCntFlag stays true
					// through later redraws until refreshView clears it.
					if (mIMRecipientInfo.unreadCnt > 0
							&& !mIMRecipientInfo.sessionKey
									.equals(mCurrentKey)) {
						mUnreadCntFlag = true;
						mViewHolder.mChatStae.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.mChatStae.setVisibility(View.GONE);
					}
				}
				// mChoosedPosition starts at 0. Unless a key or a click changes it, the first row
				// is highlighted.
				if (mChoosedPosition == position) {
					mViewHolder.mChatName
							.setTextColor(mContext.getResources().getColor(
									R.color.im_blue_text));
				} else {
					mViewHolder.mChatName
							.setTextColor(mContext.getResources().getColor(
									R.color.im_gray_text));
				}
				// 最后一项绘制完后通知是否存在未读消息
				if (mAdapter != null && mHandler != null
						&& position == mAdapter.getCount() - 1) {
					if (mUnreadCntFlag) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
				return convertView;
			}
		};
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		addTitle();
		addLine();
		addListView();
		refresh();
		NewMsgSettings.getInstance(mContext).addNewMsgListener(
				mNewMsgListener = new NewMsgSettings.NewMsgListener() {
					@Override
					public void onMsgCntChange(int cnt) {
					}

					@Override
					public void onImCntChange(int cnt) {
						refresh();
					}
				});
		// The network load runs only when no recipients are cached. On success the result is
		// stored before refresh, because refresh re-reads NewMsgSettings.
		if (mIMRecipientsTO == null || mIMRecipientsTO.recipients == null
				|| mIMRecipientsTO.recipients.size() == 0) {
			final JaltenorApp app = JaltenorApp.get();
			Uri mIMNewUri = UriHelper.getIMNewUri();
			BackgroundModel<IMRecipientsTO> mIMModel = new BackgroundModel<IMRecipientsTO>(
					app.getRequestQueue(), mIMNewUri,
					new AsyncCallback<IMRecipientsTO>() {

						@Override
						public void onSuccess(IMRecipientsTO result) {
							app.getNewMsgSettings().putImNewMsg(result);
							app.post(new Runnable() {

								@Override
								public void run() {
									refresh();
								}
							});
						}

						@Override
						public void onFailure(Throwable t) {
							DLog.v("onFailure in IMGallery");
						}
					}) {

				@Override
				protected JsonRequest<IMRecipientsTO> makeRequest() {
					return new ModelRequest<IMRecipientsTO>(
							app.getApiContext(), mUri, getCallback());
				}
			};
			mIMModel.startLoad();
		}
	}

	/**
	 * 添加头部TextView
	 */
	private void addTitle() {
		TextView title = new TextView(mContext);
		title.setText("选择客服");
		title.setTextColor(mContext.getResources().getColor(
				R.color.im_light_gray_text));
		title.setTextSize(ZoomUtil.getTextSize(24.0f));
		RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) mContext.getResources()
						.getDimension(R.dimen.list_view_height));
		titleViewLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		titleViewLP.rightMargin = titleViewLP.leftMargin;
		title.setGravity(Gravity.CENTER_VERTICAL);
		int titlePadding = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		title.setPadding(titlePadding, 0, titlePadding, 0);
		title.setLayoutParams(titleViewLP);
		addView(title);
	}

	/**
	 * 添加直线分割
	 */
	private void addLine() {
		RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lineLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		lineLP.rightMargin = lineLP.leftMargin;
		ImageView line = new ImageView(mContext);
		line.setImageResource(R.drawable.xuxian);
		line.setLayoutParams(lineLP);
		addView(line);
	}

	/**
	 * 添加聊天菜单listview
	 */
	private void addListView() {
		mImChatItemListView = new ListView(mContext);
		RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listViewLP.leftMargin = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		listViewLP.rightMargin = listViewLP.leftMargin;
		mImChatItemListView.setLayoutParams(listViewLP);
		addView(mImChatItemListView);
		mImChatItemListView.setAdapter(mAdapter);
		mImChatItemListView.setDivider(getContext().getResources()
				.getDrawable(R.drawable.xuxian));
		mImChatItemListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// The switch is deferred: highlighting and onItemChoosed run only when the
						// listener runs the Runnable. A listener must be set before the first
						// click.
						mOnItemChoosedListener.makesureSwtich(new Runnable() {
							@Override
							public void run() {
								colseRightMenu();
								mChoosedPosition = position;
								// Reuses the recipients already held instead of re-reading
								// NewMsgSettings, and notifies the listener only of a position it
								// has not been told yet.
								refresh(mIMRecipientsTO);
							}
						});
					}
				});
	}

	/**
	 * 获取聊天菜单listView
	 * 
	 * @return
	 */
	public ListView getListView() {
		return mImChatItemListView;
	}

	public BaseAdapter getListAdapter() {
		return mAdapter;
	}

	/**
	 * 获取每个item所对应的IMSessionKeyTO
	 * 
	 * @param position
	 * @return
	 */
	public IMSessionKeyTO getIMSessionKeyTO(int position) {
		// Returns null when there is no data or position is at or past the end.
		if (mIMRecipientsTO != null && mIMRecipientsTO.recipients != null
				&& mIMRecipientsTO.recipients.size() > position) {
			return mIMRecipientsTO.recipients.get(position);
		}
		return null;
	}

	public void refresh() {
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		// mKey is used once. It is cleared after the search even if nothing matched, and then
		// mChoosedPosition keeps its old value.
		if (mIMRecipientsTO != null && mIMRecipientsTO.recipients != null
				&& mIMRecipientsTO.recipients.size() > 0 && mKey != null) {
			for (int i = 0; i < mIMRecipientsTO.recipients.size(); i++) {
				IMSessionKeyTO mIMSessionKeyTO = mIMRecipientsTO.recipients
						.get(i);
				if (mIMSessionKeyTO.sessionKey.equals(mKey)) {
					mChoosedPosition = i;
					break;
				}
			}
			mKey = null;
		}
		refresh(mIMRecipientsTO);
	}

	private void refresh(IMRecipientsTO iMRecipientsTO) {
		this.mIMRecipientsTO = iMRecipientsTO;
		mAdapter.notifyDataSetChanged();
		// mLastPosition records only a choice the listener was told, so a listener attached after
		// the first refresh, or before the data loads, gets the initial choice on the next refresh.
		if (mLastPosition != mChoosedPosition) {
			if (mOnItemChoosedListener != null) {
				IMSessionKeyTO choosedIMSessionKeyTO = getChoosedIMSessionKeyTO();
				if (choosedIMSessionKeyTO != null) {
					mOnItemChoosedListener
							.onItemChoosed(choosedIMSessionKeyTO);
					mLastPosition = mChoosedPosition;
				}
			}
		}
	}

	/**
	 * Marks key as the open chat so its row hides the dot, and resets the unread flag. The
	 * selection and listener are untouched.
	 */
	public void refreshView(String key) {
		mCurrentKey = key;
		mUnreadCntFlag = false;
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 使用key值来显示listview指定位置item
	 * 
	 * @param key
	 */
	public void showByKey(String key) {
		mKey = key;
		refresh();
	}

	/**
	 * 返回选中的IMSessionKeyTO
	 * 
	 * @return
	 */
	public IMSessionKeyTO getChoosedIMSessionKeyTO() {
		return getIMSessionKeyTO(mChoosedPosition);
	}

	static class ViewHolder {
		public ImageView mChatIcon;
		public TextView mChatName;
		public ImageView mChatStae;
	}

	/**
	 * 选项按钮被选中的监听事件. 当发生点击事件的时候判断是否处于相关判断中.
	 */
	public static interface OnItemChoosedListener {
		/**
		 * 确保点击事件成功,即操作处理结束才能进行回调方法
		 * 
		 * @param runnable
		 */
		void makesureSwtich(Runnable runnable);

		/**
		 * 选中时事件的回调方法
		 * 
		 * @param requestTO
		 */
		void onItemChoosed(IMSessionKeyTO requestTO);
	}

	/**
	 * Does not redraw or notify. The new position takes effect on the next refresh.
	 */
	public void setChoosedPosition(int choosedPosition) {
		this.mChoosedPosition = choosedPosition;
	}

	/**
	 * 设置监听事件
	 * 
	 * @param l
	 */
	public void setOnItemChoosedListener(OnItemChoosedListener l) {
		this.mOnItemChoosedListener = l;
	}

	private void colseRightMenu() {
		if (mSlidingMenuContainer != null) {
			mSlidingMenuContainer.dimissRightMenu();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		NewMsgSettings.getInstance(mContext).addNewMsgListener(mNewMsgListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NewMsgSettings.getInstance(mContext).removeListener(mNewMsgListener);
	}
}
