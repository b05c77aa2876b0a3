/*
 * Shows the message inbox as a pull-to-refresh list that pages twenty items at a time, lets the
 * user tick messages for batch deletion, and opens a detail screen on a tap. init builds the views
 * and a loader whose refresh URI is keyed on the first loaded item's id, and onResume starts
 * loading and refreshes on every return to the screen. The row checkboxes, the select-all box and
 * the delete button share two pieces of state: the adapter's checked cache, keyed by message id,
 * and the messageCheckedCnt counter that drives the title text and the selection bar. A touch
 * listener clears mPressed on vertical drags so that a scroll does not also open a message.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.MessageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.model.PullToRefreshListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageDeleteTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 * 
 */
public class MessageListActivity extends BaseActivity {

	private Context mContext;
	private View mView;
	private MessageAdapter mAdapter;
	private PullToRefreshListView mListview;
	private PullToRefreshListLoader<MessageItemTO> mBaseListLoader;
	private RelativeLayout mListEmptyView;
	private MessageItemTO mCurrentMessageItem;
	private View messageListNav;
	private CheckBox messageSelectAllCheckBox;
	private TextView messageTitleTextView;
	private ImageButton messageDeleteButton;
	/**
	 * Number of ticked messages. It drives the 当前选中 title and the selection bar, and it is reset
	 * to 0 after a successful delete or when select-all is cleared.
	 */
	private int messageCheckedCnt=0;
	/**
	 * True from ACTION_DOWN until the finger moves more than offset vertically; onItemClick opens
	 * a message only while it is true.
	 */
	private boolean mPressed;
	private float mPreviousY;
	/**
	 * Used both as the page size in inbox URIs and, in onTouch, as the drag distance in pixels
	 * that cancels a tap.
	 */
	private static final int offset = 20;//一页显示的条数 
	@Override
	protected View getMainViewInOnCreateMethod() {
		init();
		return mView;
	}
	@Override
	protected View getMainView() {
		return null;
	}

	private void init() {
		mContext = this;
		mView = View.inflate(mContext, R.layout.message_list_activity, null);
		mListview = (PullToRefreshListView) mView.findViewById(R.id.message_item_listview);
		mListEmptyView = (RelativeLayout) mView.findViewById(R.id.listview_empty);
		
		messageListNav=mView.findViewById(R.id.messageListNav);
		messageSelectAllCheckBox=(CheckBox) mView.findViewById(R.id.messageSelectAllCheckBox);
		messageTitleTextView=(TextView) mView.findViewById(R.id.tvNbarMiddle);
		messageDeleteButton=(ImageButton) mView.findViewById(R.id.ivNbarRightAreaIcon);
		
		// The initial URI requests the first page of offset items, starting at position 0.
		mBaseListLoader = new PullToRefreshListLoader<MessageItemTO>(JaltenorApp.get().getRequestQueue(),
				JaltenorApp.get().getApiContext(), UriHelper.getMessageInboxUriByPos(offset, 0), true, mListview) {

			@Override
			protected Uri getPullToRefreshUri() {

				// Item 0's id anchors the refresh. For example, if item 0 has id 57, the URI asks
				// for up to 20 items relative to id 57; with an empty list the method returns
				// null.
				int cnt = mBaseListLoader.getCount();
				Uri messageInboxUriByLastId = null;
				if (cnt > 0) {
					int lastId = (int) mBaseListLoader.getItem(0).id;
					
					messageInboxUriByLastId = UriHelper.getMessageInboxUriByLastId(offset, lastId);
				}
				return messageInboxUriByLastId;
			}
		};
		mAdapter = new MessageAdapter(mContext, mBaseListLoader);
		mListview.setAdapter(mAdapter);
		// Row checkboxes report here, and their view ids are the message ids used as keys in the
		// checked cache.
		mAdapter.setCheckBoxOnClickListener(messageCheckedListener);

		mListview.setOnItemClickListener(messageDetailClickedListener);
		mListview.setOnTouchListener(onTouchListener);
		messageSelectAllCheckBox.setOnClickListener(messageCheckedAllListener);
		messageDeleteButton.setOnClickListener(messageDeleteListener);
		mListview.setEmptyView(mListEmptyView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("消息列表", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Runs on every resume, so coming back from the detail screen reloads the list.
		mBaseListLoader.startLoadItems();
		mBaseListLoader.refresh();
	}
	@Override
	public void onBackPressed() {
		// Back opens HomeActivity instead of running the default back behaviour.
		Intent intent = new Intent();
		intent.setClass(MessageListActivity.this, HomeActivity.class);
		startActivity(intent);
	}

	// 设置checkbox当前状态，有且仅有这两个方法用到
	private synchronized void setCheckValue(boolean istrue) {
		// Walks every adapter row and ticks or unticks the row checkbox found in the list under
		// the message id. It writes the same state into the checked cache, so rows with no
		// checkbox on screen still keep it.
		StringBuilder sb=new StringBuilder();
		sb.append("setCheckValue ");  
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			MessageItemTO itemTO = mAdapter.getItem(i);
			sb.append("index:").append(i).append(" itemTO.id:").append(itemTO==null?null:Long.valueOf(itemTO.id));
			if (itemTO != null) {

				CheckBox deleteCheckBox = (CheckBox) mListview.findViewById((int) itemTO.id);
				sb.append(" checkbox:").append(deleteCheckBox==null?null:Integer.valueOf(deleteCheckBox.getId()));
				if (deleteCheckBox != null) {
					deleteCheckBox.setChecked(istrue);
				}
				if (deleteCheckBox!=null&&istrue) {
					sb.append(" checked true :" +itemTO.id+" mAdapter.getCount():"+mAdapter.getCount()+" i:"+i);
				}
				mAdapter.getCheckedCache().put(new Long(itemTO.id), istrue);
				sb.append("\n");
			}
		}

	}

	// 单个消息点击进入事件
	AdapterView.OnItemClickListener messageDetailClickedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCurrentMessageItem = (MessageItemTO) parent.getAdapter().getItem(position + 1);

			// A tap that followed a drag beyond offset has mPressed false and is ignored.
			if (mPressed && mCurrentMessageItem != null) {
				dealRead();
			}
		}

	};
	View.OnClickListener messageDeleteListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			StringBuilder sb = new StringBuilder();
			// Collects every id whose cache value is true. For example, ticked keys 5 and 9 build
			// "5,9," before the trailing comma is cut; the order follows the map's key iteration.
			Map<Long, Boolean> map = mAdapter.getCheckedCache();
			List<Long> tmpIds=new ArrayList<Long>();
			for (Long key : map.keySet()) {
				if (map.get(key)) {
				 sb.append(key).append(",");
				 tmpIds.add(key);
				}
			}
			if (sb.length() > 0) {
				String ids = sb.substring(0, sb.length() - 1);
				deleteMessageSumbit(ids);
			}
			// Ticked ids are set back to false right after the request is sent, whatever its
			// outcome.
			for(Long key : tmpIds){
				mAdapter.getCheckedCache().put(new Long(key), false);
			}
		}
	};
	View.OnClickListener messageCheckedAllListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox)v;
			// CheckBox toggles itself before onClick runs, so unchecked here means the user has
			// just cleared select-all.
			if (!checkBox.isChecked()) {
				setCheckValue(false);
				messageCheckedCnt = 0;
				getNavigationBarWidget().setSwitchNavigateBar(false);
				messageListNav.setVisibility(View.GONE);
			} else {
				setCheckValue(true);
				// Select-all counts every adapter row. For example, 20 loaded messages show
				// 当前选中20项.
				messageCheckedCnt = mAdapter.getCount();
				messageTitleTextView.setText("当前选中" + messageCheckedCnt + "项");
			}
		}
	};
	View.OnClickListener messageCheckedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;

			if (checkBox.isChecked()) {
				getNavigationBarWidget().setSwitchNavigateBar(true);
				mAdapter.getCheckedCache().put(new Long(v.getId()), true);
				messageListNav.setVisibility(View.VISIBLE);
				messageCheckedCnt++;
			} else {
				mAdapter.getCheckedCache().put(new Long(v.getId()), false);
				// Unticking when the count is 1 drops it to 0 and hides the selection bar; any
				// untick also clears the select-all box.
				messageCheckedCnt--;
				if (messageCheckedCnt == 0) {
					getNavigationBarWidget().setSwitchNavigateBar(false);
					messageListNav.setVisibility(View.GONE);
				}
				messageSelectAllCheckBox.setChecked(false);
			}
			messageTitleTextView.setText("当前选中" + messageCheckedCnt + "项");

		}
	};

	String tag=MessageListActivity.class.getSimpleName();
	// 打开消息详情
	private void dealRead() {
		// Passes all non-null loaded messages plus the tapped message's id, so the detail screen
		// gets the whole list along with the one to show.
		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		List<MessageItemTO> ls = new ArrayList<MessageItemTO>();

		int count = mAdapter.getCount();

		for (int i = 0; i < count; i++) {
			MessageItemTO itemTO = mAdapter.getItem(i);
			if (itemTO != null) {
				ls.add(itemTO);
			}
		}
		MessageItemTO[] arrays = new MessageItemTO[ls.size()];
		ls.toArray(arrays);
		intent.putExtra("messages", arrays);
		intent.putExtra("id", (int) mCurrentMessageItem.id);
		startActivity(intent);

	}
	
	// 提交删除事情
	private void deleteMessageSumbit(String s) {
		// s is the comma-joined id list from messageDeleteListener. A resultCode of 200 counts as
		// success, any other code shows 删除失败, and a null result does nothing.
		DetailModel<MessageDeleteTO> deleteModel = new DetailModel<MessageDeleteTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getMessageDeleteUri(""+s),
				JaltenorApp.get().getApiContext());
		DetailModelUtil.getData(deleteModel, new AbstractDataCallback<MessageDeleteTO>(null,mContext) {
			@Override
			public void onSuccess(MessageDeleteTO t) {
				if (t != null) {
					if (t.resultCode == 200) {
						mBaseListLoader.refresh();
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						messageCheckedCnt = 0;
						getNavigationBarWidget().setSwitchNavigateBar(false);
						messageListNav.setVisibility(View.GONE);
						
						// The unread-count update runs in its own thread, off the callback's
						// thread.
						new Thread() {
							@Override
							public void run() {
								CheckNewTimer.updateMsgNewCnt();
							}
						}.start();
						
						// Unticking the row checkboxes is posted as message 1 to uiHandler, so it
						// runs on the handler's thread after this callback returns.
						uiHandler.sendMessage(uiHandler.obtainMessage(1));
					} else
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

	}
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				mPreviousY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float ny = event.getY();

				float dy = ny - mPreviousY;

				// For example, a press at y 100 followed by a move to y 125 gives dy 25. That is
				// above 20, so the touch stops counting as a tap.
				if (dy > offset || dy < -offset) {
					mPressed = false;
				}
				break;
			default:
				break;

			}
			// Returning false leaves scrolling and item clicks to the list itself.
			return false;
		}

	};
	
/**
 * Created without a Looper, so it binds to the thread that builds the activity. Message 1 unticks
 * every row.
 */
Handler uiHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d(tag, "uiHandler setcheckvalue");
				setCheckValue(false);
				break;
				
			default:
				break;
			}
			
		}
	};
	
}
