/*
 * Runs a customer-service chat screen. onCreate wraps the content view in a SlidingMenu whose
 * right menu is a ChatImView list of sessions, and openSession sets mSessionKey, clears mTweets
 * and calls loadChat. mTweets is the one list behind ChatAdapter, and loadChat, loadHistory and
 * send all change it. Each network answer first checks that it still belongs to mSessionKey. A
 * send shows at once as a local item that sent() later marks, and sent() bumps mSendsAnswered so
 * that loadChat drops and repeats any load a send answer overtook. The NewMsgSettings listener is
 * added in onResume and removed in onPause; it renames and reloads the open session.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMChatTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMHistoryTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMSendTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ChatImView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderImItem;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.UiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 客服聊天: the session of the extra KEY_SESSIONKEY (notifications) or sessionKey (orders), with the
 * order's item above it when KEY_ITEM_TO_ORDER_ID is given; the sessions to switch to are in a right
 * sliding menu (ChatImView), which opens at once when no session is given.
 */
public class IMActivity extends BaseActivity {

	/** As in OrderActivity: the menu's left padding and, unconverted, the right menu width. */
	private static final int offertRightWidth = 260;
	/**
	 * Set in getMainViewInOnCreateMethod, together with mOrderId and mUserName; onCreate relies on
	 * all three.
	 */
	private Context mContext;
	private SlidingMenu mSlidingMenuContainer;
	private ChatImView mChatImView;
	/**
	 * Null until a session is opened; each network answer compares its captured key with this and
	 * drops answers for a session no longer shown.
	 */
	private String mSessionKey;
	/**
	 * Cleared when another session is chosen, which stops send() from attaching it and a late
	 * loadOrder answer from adding the order.
	 */
	private String mOrderId;
	/**
	 * Shown by onResume; replaced by the session's tabname once showTitle finds it among the
	 * recipients.
	 */
	private String mTitle = "在线客服";
	/**
	 * Messages whose from equals this are laid out on the right; empty when the preference is
	 * unset.
	 */
	private String mUserName;
	private LinearLayout mOrderLayout;
	private ListView mListView;
	private EditText mInput;
	/**
	 * Server messages come first, oldest at index 0, followed by kept local sends; list position 0
	 * is the header, so item i sits at list position i + 1.
	 */
	private List<IMChatItemTO> mTweets = new ArrayList<IMChatItemTO>();
	private ChatAdapter mAdapter = new ChatAdapter();
	/** Sends answered so far: a chat load asked for before one of them may lack its message. */
	private int mSendsAnswered;

	/** ChatImView tells here whether another session has unread messages (1) or not (0). */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getNavigationBarWidget().setRightTitleText(msg.what == 1 ? "客服(新)" : "客服");
		}
	};

	/** Names the open session once the recipients are known, and reloads it when they show unread messages in it. */
	private NewMsgSettings.NewMsgListener mListener = new NewMsgSettings.NewMsgListener() {
		@Override
		public void onMsgCntChange(int cnt) {
		}

		@Override
		public void onImCntChange(int cnt) {
			// A null result means no session is open or it is not among the recipients, so nothing
			// reloads.
			IMSessionKeyTO s = showTitle();
			if (s != null && s.unreadCnt > 0) {
				loadChat();
			}
		}
	};

	/** The open session among the recipients, its name shown as the title; null while they are unknown. */
	private IMSessionKeyTO showTitle() {
		IMRecipientsTO to = NewMsgSettings.getInstance(mContext).getRecipients();
		if (to != null && to.recipients != null) {
			for (IMSessionKeyTO s : to.recipients) {
				// A null mSessionKey matches no recipient, so the title stays the default.
				if (s.sessionKey.equals(mSessionKey)) {
					mTitle = s.tabname;
					getNavigationBarWidget().setDynamicSettingTitle(mTitle);
					return s;
				}
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenuContainer = new SlidingMenu(this);
		mChatImView = new ChatImView(mContext, mSlidingMenuContainer, mHandler);
		mChatImView.setPadding(UiUtils.getInt(this, offertRightWidth), 0, 0, 0);
		mSlidingMenuContainer.setRightMenu(mChatImView);
		// The parent view must leave the activity layout before it becomes the menu's content,
		// since an Android view can have only one parent; the container then takes its place.
		getActivityLayout().removeView(getParentView());
		mSlidingMenuContainer.setContentView(getParentView());
		getActivityLayout().addView(mSlidingMenuContainer);
		mSlidingMenuContainer.setRightMenuWidth(offertRightWidth);
		// With no move listener and both menus disabled, this code opens the menu with
		// toggleRightMenu: from the navigation bar button, from send() when no session is open, or
		// at start without a key.
		mSlidingMenuContainer.getContentView().setMoveListener(null);
		mSlidingMenuContainer.setLeftMenuEnable(false);
		mSlidingMenuContainer.setRightMenuEnable(false);

		// KEY_SESSIONKEY takes precedence; sessionKey is read only when it is missing or empty.
		String key = getIntent().getStringExtra("KEY_SESSIONKEY");
		if (TextUtils.isEmpty(key)) {
			key = getIntent().getStringExtra("sessionKey");
		}
		if (TextUtils.isNotEmpty(key)) {
			// selected before the listener is set, so that this does not open the session twice; no
			// row is chosen unless it is the key's, so that the first row is not opened instead
			mChatImView.setChoosedPosition(-1);
			mChatImView.showByKey(key);
		}
		mChatImView.setOnItemChoosedListener(new ChatImView.OnItemChoosedListener() {
			@Override
			public void makesureSwtich(Runnable runnable) {
				// Switching empties mTweets, so while a send is pending the switch runs only if
				// the lose-message dialog accepts it.
				if (hasPending()) {
					DialogHelper.showLoseMessageAlertDialog(mContext, runnable);
				} else {
					runnable.run();
				}
			}

			@Override
			public void onItemChoosed(IMSessionKeyTO to) {
				// Choosing the open session again keeps its messages; another session drops the
				// order strip, since the order came with the starting session.
				if (!to.sessionKey.equals(mSessionKey)) {
					mOrderId = null;
					mOrderLayout.removeAllViews();
					openSession(to.sessionKey);
				}
			}
		});
		if (TextUtils.isNotEmpty(key)) {
			openSession(key);
			// mOrderId comes only from the intent, so the order strip is loaded only for the
			// starting session.
			if (TextUtils.isNotEmpty(mOrderId)) {
				loadOrder();
			}
		} else {
			// Without a session, the session list is opened; posting defers this until after
			// onCreate has returned.
			getParentView().post(new Runnable() {
				@Override
				public void run() {
					mSlidingMenuContainer.toggleRightMenu();
				}
			});
		}
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mOrderId = getIntent().getStringExtra("KEY_ITEM_TO_ORDER_ID");
		mUserName = PreferenceUtil.getInstance(this).getString("USERNAME", "");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mOrderLayout = new LinearLayout(this);
		root.addView(mOrderLayout);
		mListView = new ListView(this);
		TextView history = new TextView(this);
		history.setText("查看更早的消息");
		history.setGravity(Gravity.CENTER);
		history.setPadding(0, UiUtils.getInt(this, 8), 0, UiUtils.getInt(this, 8));
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadHistory();
			}
		});
		// Added before setAdapter, as older ListView versions require; not selectable, so only its
		// own click listener reacts.
		mListView.addHeaderView(history, null, false);
		mListView.setAdapter(mAdapter);
		// Normal transcript mode scrolls to new rows only when the list is already at its bottom.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// Height 0 with weight 1 gives the list all the height between the order strip and the
		// input bar.
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout inputBar = new LinearLayout(this);
		mInput = new EditText(this);
		mInput.setHint("请输入消息内容");
		inputBar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		inputBar.addView(send);
		root.addView(inputBar);
		return root;
	}

	/**
	 * True while any message has SEND_PENDING status; sent() moves a message out of it.
	 */
	private boolean hasPending() {
		for (IMChatItemTO item : mTweets) {
			if (item.status == IMChatItemTO.SEND_PENDING) {
				return true;
			}
		}
		return false;
	}

	private void openSession(String key) {
		mSessionKey = key;
		// Cleared before loading so the previous session's messages never show under the new key.
		mTweets.clear();
		mAdapter.notifyDataSetChanged();
		mChatImView.refreshView(key);
		showTitle();
		loadChat();
	}

	/** The session's messages replace the list; local ones still sending or failed stay at its end. */
	private void loadChat() {
		// The key and the send count are captured so the answer can be checked against the state
		// at request time.
		final String key = mSessionKey;
		final int sendsAnswered = mSendsAnswered;
		DetailModelUtil.getData(UriHelper.getIMChatUri(key), null, new AbstractDataCallback<IMChatTO>(null, mContext) {
			@Override
			public void onStartLoading() {
			}

			@Override
			public void onLoaded() {
			}

			@Override
			public void onSuccess(IMChatTO t) {
				if (!key.equals(mSessionKey)) {
					return;
				}
				// A send was answered after this request left, so its message may be missing from
				// t. For example, 3 was captured, a send answer raised the counter to 4, so this
				// answer is dropped and the load is repeated with 4.
				if (sendsAnswered != mSendsAnswered) {
					loadChat();
					return;
				}
				if (t.resultCode != 200) {
					Toast.makeText(mContext, TextUtils.isEmpty(t.resultMsg) ? "获取聊天记录失败" : t.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				for (Iterator<IMChatItemTO> it = mTweets.iterator(); it.hasNext();) {
					IMChatItemTO item = it.next();
					// Removes server messages and successfully sent local ones (status 0), which
					// the fresh list already holds; items with a negative id that are pending or
					// failed stay.
					if (item.id >= 0 || item.status == 0) {
						it.remove();
					}
				}
				// Server messages go in front of the kept local ones, so those stay at the end.
				mTweets.addAll(0, t.tweets);
				mAdapter.notifyDataSetChanged();
				// Because of the header, getCount() is the list position of the last message: 5
				// messages sit at positions 1 to 5, so 5 is selected.
				mListView.setSelection(mAdapter.getCount());
				// the server has marked the session read: refresh the unread counts
				CheckNewTimer.updateImNewCnt();
			}
		});
	}

	/** Earlier messages than the first one shown go on top. */
	private void loadHistory() {
		final String key = mSessionKey;
		if (key == null) {
			return;
		}
		// A negative first id marks a local message, so 0 is sent then, as for an empty list.
		long firstId = mTweets.isEmpty() || mTweets.get(0).id < 0 ? 0 : mTweets.get(0).id;
		DetailModelUtil.getData(UriHelper.getIMHistoryUri(key, firstId), null, new AbstractDataCallback<IMHistoryTO>(null, mContext) {
			@Override
			public void onSuccess(IMHistoryTO t) {
				// Answers for another session or with an error code are dropped without a message.
				if (!key.equals(mSessionKey) || t.resultCode != 200) {
					return;
				}
				if (t.tweets.isEmpty()) {
					Toast.makeText(mContext, "没有更早的消息了", Toast.LENGTH_SHORT).show();
				}
				mTweets.addAll(0, t.tweets);
				mAdapter.notifyDataSetChanged();
				// Keeps the reader's place: after 3 earlier messages are added, position 3 is the
				// last of them, just above the previously first message.
				mListView.setSelection(t.tweets.size());
			}
		});
	}

	private void loadOrder() {
		DetailModelUtil.getData(UriHelper.getOrderUri(mOrderId), null, new AbstractDataCallback<OrderTO>(null, mContext) {
			@Override
			public void onSuccess(OrderTO t) {
				// mOrderId is checked again because a session switch may have cleared it while the
				// order loaded.
				if (t.resultCode == 200 && mOrderId != null) {
					mOrderLayout.addView(new OrderImItem(mContext, t));
				}
			}
		});
	}

	private void send() {
		String content = mInput.getText().toString().trim();
		// The text is trimmed first, so input of only whitespace counts as empty.
		if (content.length() == 0) {
			Toast.makeText(mContext, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSessionKey == null) {
			Toast.makeText(mContext, "请先选择客服", Toast.LENGTH_SHORT).show();
			// Opens the session list so one can be chosen.
			mSlidingMenuContainer.toggleRightMenu();
			return;
		}
		// The message is listed and the input cleared before the request, so afterwards the text
		// lives only in this item.
		final IMChatItemTO item = new IMChatItemTO(mUserName, content, 0, System.currentTimeMillis());
		mTweets.add(item);
		mAdapter.notifyDataSetChanged();
		mInput.setText("");
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		p.put("sessionKey", mSessionKey);
		p.put("content", content);
		if (TextUtils.isNotEmpty(mOrderId)) {
			p.put("orderId", mOrderId);
		}
		DetailModelUtil.getData(UriHelper.getIMSendUri(), p, new AbstractDataCallback<IMSendTO>(null, mContext) {
			@Override
			public void onStartLoading() {
			}

			@Override
			public void onLoaded() {
			}

			@Override
			public void onSuccess(IMSendTO t) {
				// Any code other than 200 counts as a failed send.
				sent(item, t.resultCode == 200);
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				// A network error marks the item failed, just as a non-200 answer does.
				sent(item, false);
			}
		});
	}

	private void sent(IMChatItemTO item, boolean ok) {
		// Counted on success and failure alike, so any chat load requested before this answer is
		// repeated.
		mSendsAnswered++;
		// Status 0 lets the next loadChat replace the local copy with the server's; a failed item
		// is kept across loads and no longer counts as pending.
		item.status = ok ? 0 : IMChatItemTO.SEND_FAILD;
		mAdapter.notifyDataSetChanged();
		if (!ok) {
			Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTweets.size();
		}

		@Override
		public Object getItem(int position) {
			return mTweets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The platform's two-line row: text1 holds sender, time and send state, text2 the
				// message.
				convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
			}
			IMChatItemTO item = mTweets.get(position);
			TextView head = (TextView) convertView.findViewById(android.R.id.text1);
			TextView body = (TextView) convertView.findViewById(android.R.id.text2);
			String state = item.status == IMChatItemTO.SEND_PENDING ? "  发送中…" : item.status == IMChatItemTO.SEND_FAILD ? "  发送失败" : "";
			head.setText(item.from + "  " + item.creatdDate + state);
			// Message content is rendered as HTML markup, not as plain text.
			body.setText(Html.fromHtml(item.content));
			// own messages on the right
			int gravity = mUserName.equals(item.from) ? Gravity.RIGHT : Gravity.LEFT;
			head.setGravity(gravity);
			body.setGravity(gravity);
			return convertView;
		}
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// Rebuilt on each resume with mTitle; the right text 客服 toggles the session list, and
		// mHandler later changes that text.
		getNavigationBarWidget().setRightTextStyle(mTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "客服", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingMenuContainer.toggleRightMenu();
			}
		});
		// Paired with the removal in onPause, so title updates and reloads happen only while the
		// screen is in front.
		NewMsgSettings.getInstance(mContext).addNewMsgListener(mListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NewMsgSettings.getInstance(mContext).removeListener(mListener);
	}

	@Override
	public void onBackPressed() {
		// opened from a notification, back leads home
		if (getIntent().getBooleanExtra("fromNotification", false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		// The screen is finished in both cases.
		finish();
	}
}
