/*
 * Answers each call from the app object's static state as it stands at that moment, so nothing is
 * cached here, and getHeaders builds a new map on every call.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.api;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

import java.util.HashMap;
import java.util.Map;

/**
 * What requests carry: the token and client info, read at request time, since the context is made
 * once before login.
 */
public class ApiContext {

	private ApiContext() {
	}

	/** The account is the app's single one, so its name is not kept. */
	public static ApiContext create(String account) {
		return new ApiContext();
	}

	/** The device id; never null. */
	public String getImei() {
		return JaltenorApp.get().getImei();
	}

	public int getVersionCode() {
		return JaltenorApp.versionCode;
	}

	/** X-Token when logged in, and X-Client-Info rebuilt so that the uid set at login is in it. */
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		JaltenorApp app = JaltenorApp.get();
		// The rebuild has to run before getHeaderValue is read; swapped, the header would carry
		// the value from the previous rebuild.
		app.rebuildHeaderValue();
		headers.put("X-Client-Info", app.getHeaderValue());
		// Before login the token is null, and only X-Client-Info is sent.
		if (JaltenorApp.token != null) {
			headers.put("X-Token", JaltenorApp.token);
		}
		return headers;
	}
}
