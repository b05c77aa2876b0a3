package com.jaltenor.trade.assistor.wojiaomt.data.alarm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.data.AsyncCallback;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ModelRequest;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageNewCntTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;

/** While started (logged in), polls the unread message count and the IM recipients into NewMsgSettings. */
public class CheckNewTimer {

	private static final long INTERVAL = 60 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			updateMsgNewCnt();
			updateImNewCnt();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public CheckNewTimer(Context context) {
	}

	/** Polls now and then every minute. */
	public void start() {
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
	}

	public void stop() {
		mHandler.removeCallbacks(mPoll);
	}

	/** Asks for the unread message count; from any thread. */
	public static void updateMsgNewCnt() {
		load(UriHelper.getMessageNewCntUri(), new AsyncCallback<MessageNewCntTO>() {
			@Override
			public void onSuccess(MessageNewCntTO result) {
				JaltenorApp.get().getNewMsgSettings().putMsgNewCnt(result.unReadCnt);
			}

			@Override
			public void onFailure(Throwable t) {
				DLog.v("message count: " + t);
			}
		});
	}

	/** Asks for the IM recipients and their unread counts; from any thread. */
	public static void updateImNewCnt() {
		load(UriHelper.getIMNewUri(), new AsyncCallback<IMRecipientsTO>() {
			@Override
			public void onSuccess(IMRecipientsTO result) {
				JaltenorApp.get().getNewMsgSettings().putImNewMsg(result);
			}

			@Override
			public void onFailure(Throwable t) {
				DLog.v("IM count: " + t);
			}
		});
	}

	private static <T> void load(Uri uri, AsyncCallback<T> callback) {
		JaltenorApp app = JaltenorApp.get();
		app.getRequestQueue().add(new ModelRequest<T>(app.getApiContext(), uri, callback));
	}
}
