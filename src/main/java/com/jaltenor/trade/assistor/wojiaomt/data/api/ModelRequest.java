/*
 * Wraps the base JsonRequest so that every request sends the ApiContext's headers, fetched anew on
 * each getHeaders call, and so that a session-expired reply becomes a SessionInvalidException
 * before the normal parse runs.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.api;

import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.exception.ParserException;

import java.util.Map;

import org.json.JSONObject;

/** A request of the app's API: the ApiContext's headers, and resultCode 401 as a failure. */
public class ModelRequest<T> extends JsonRequest<T> {

	/** The resultCode of a session the server no longer accepts. */
	public static final int SESSION_INVALID = 401;

	/** The failure of a request whose session is no longer valid; the user has to log in again. */
	public static class SessionInvalidException extends ParserException {

		private static final long serialVersionUID = 1L;

		public SessionInvalidException(String message) {
			super(message);
		}
	}

	private final ApiContext mApiContext;

	public ModelRequest(ApiContext apiContext, Uri uri, AsyncCallback<T> callback) {
		super(uri, callback);
		mApiContext = apiContext;
	}

	@Override
	public Map<String, String> getHeaders() {
		return mApiContext.getHeaders();
	}

	@Override
	protected T parse(JSONObject o) throws ParserException {
		// optInt without a fallback gives 0 for a missing or non-numeric code, so only an explicit
		// 401 trips this; any other code, 200 or 500 alike, goes on to the base parse.
		if (o.optInt("resultCode") == SESSION_INVALID) {
			throw new SessionInvalidException(o.optString("resultMsg"));
		}
		return super.parse(o);
	}
}
