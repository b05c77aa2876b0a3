/*
 * A process-wide holder, created on the first getInstance call, for the unread message count and
 * the latest IMRecipientsTO. The put methods may run on any thread: each writes a volatile field,
 * then posts a notification to the main looper. The listener receives the value read when the post
 * runs, not the value that was put. So two quick putMsgNewCnt calls of 3 and then 5 deliver 5
 * twice.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltenor.trade.assistor.wojiaomt.data.to.IMRecipientsTO;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The unread message count and the IM recipients with their unread counts. Every update tells the
 * listeners on the main thread, even when a count is unchanged; a listener may remove itself then.
 */
public class NewMsgSettings {

	public interface NewMsgListener {
		void onMsgCntChange(int cnt);

		void onImCntChange(int cnt);
	}

	private static NewMsgSettings sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * CopyOnWriteArraySet ignores duplicate adds and lets a listener remove itself while
	 * notifyListeners is looping over the set.
	 */
	private final Set<NewMsgListener> mListeners = new CopyOnWriteArraySet<NewMsgListener>();
	private volatile int mNewMsgCnt;
	private volatile IMRecipientsTO mRecipients;

	/**
	 * synchronized, so two threads racing on the first call still end up sharing one instance.
	 */
	public static synchronized NewMsgSettings getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NewMsgSettings();
		}
		return sInstance;
	}

	public int getNewMsgCnt() {
		return mNewMsgCnt;
	}

	public int getNewIMCnt() {
		IMRecipientsTO recipients = mRecipients;
		// Reads the volatile field once into a local, so a concurrent putImNewMsg cannot swap it
		// between the null check and the call; no recipients count as 0.
		return recipients == null ? 0 : recipients.getUnreadTotalCnt();
	}

	public IMRecipientsTO getRecipients() {
		return mRecipients;
	}

	/** Stores the unread message count; from any thread. */
	public void putMsgNewCnt(int cnt) {
		mNewMsgCnt = cnt;
		notifyListeners(true);
	}

	/** Stores the IM recipients; from any thread. */
	public void putImNewMsg(IMRecipientsTO recipients) {
		mRecipients = recipients;
		notifyListeners(false);
	}

	/** A listener added twice is told once. */
	public void addNewMsgListener(NewMsgListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(NewMsgListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * msg true calls only onMsgCntChange, and false calls only onImCntChange; each reads the
	 * current value through its getter when the post runs.
	 */
	private void notifyListeners(final boolean msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (NewMsgListener l : mListeners) {
					if (msg) {
						l.onMsgCntChange(getNewMsgCnt());
					} else {
						l.onImCntChange(getNewIMCnt());
					}
				}
			}
		});
	}
}
