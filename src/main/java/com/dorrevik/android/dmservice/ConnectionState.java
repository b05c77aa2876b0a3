package com.dorrevik.android.dmservice;

/**
 * State of an endpoint's connection: 0 idle, 1 waiting for the reconnect alarm, 2 connecting,
 * 3 connected and handshaken (logged in), 4 online. Endpoint keeps one instance and locks on it.
 */
public class ConnectionState {
	private static final String[] NAMES = { "IDLE", "PENDING_RECONNECT", "CONNECTING", "LOGGED_IN", "ONLINE" };

	private volatile int mState;

	public ConnectionState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public boolean isLoggedIn() {
		return mState >= 3;
	}

	public boolean isOnline() {
		return mState == 4;
	}

	public boolean isPendingReconnect() {
		return mState == 1;
	}

	public static String toString(int state) {
		return state >= 0 && state < NAMES.length ? NAMES[state] : "UNKNOWN(" + state + ")";
	}

	@Override
	public String toString() {
		return toString(mState);
	}
}
