package com.dorrevik.android.dmservice;

/**
 * Why an endpoint's connection failed or closed: 0 none, 1 no network, 2 connection (I/O) failed,
 * 3 unknown host, 4 missing auth token, 5 auth failed or expired (XMPP 400-406), 6 heartbeat
 * timeout, 7 server error (XMPP 500, 502-504), 10 other exception, 11 XMPP 407. Endpoint keeps one
 * instance and locks on it.
 */
public class ConnectionError {
	private volatile int mError;

	public ConnectionError(int error) {
		mError = error;
	}

	public int getError() {
		return mError;
	}

	public void setError(int error) {
		mError = error;
	}

	/**
	 * Authentication errors are not retried on their own: retrying cannot succeed until the
	 * credentials change.
	 */
	public static boolean isAuthenticationError(int error) {
		return error == 4 || error == 5 || error == 11;
	}

	public static String toString(int error) {
		switch (error) {
		case 0: return "NO_ERROR";
		case 1: return "NO_NETWORK";
		case 2: return "CONNECTION_FAILED";
		case 3: return "UNKNOWN_HOST";
		case 4: return "MISSING_AUTH_TOKEN";
		case 5: return "AUTH_FAILED";
		case 6: return "HEARTBEAT_TIMEOUT";
		case 7: return "SERVER_ERROR";
		case 10: return "UNKNOWN_EXCEPTION";
		case 11: return "AUTH_REQUIRED";
		default: return "UNKNOWN(" + error + ")";
		}
	}
}
