/*
 * The first getData wraps a uri and optional form parameters into a DetailModel built from the
 * app's request queue and API context, then runs it through the second getData. The second getData
 * drives one load and reports it to the callback in a fixed order: onStartLoading, then onLoaded,
 * then either the success calls, reLogin or onError.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.net.Uri;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ModelRequest;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;

import java.util.Map;

import org.json.JSONObject;

/** Loads a model into an AbstractDataCallback, on the main thread. */
public class DetailModelUtil {

	/** Loads uri: a GET when params is null, else a form POST. */
	public static <T> void getData(Uri uri, Map<String, String> params, AbstractDataCallback<T> callback) {
		JaltenorApp app = JaltenorApp.get();
		getData(new DetailModel<T>(app.getRequestQueue(), uri, app.getApiContext(), params), callback);
	}

	/**
	 * A JSON answer also goes to onSucess4JSONObject with its resultCode (-1 when missing) and
	 * resultMsg; an invalid session goes to reLogin, other failures to onError.
	 */
	public static <T> void getData(final DetailModel<T> model, final AbstractDataCallback<T> callback) {
		callback.onStartLoading();
		model.addChangedListener(new ChangedListener() {
			@Override
			public void onChanged() {
				// Each branch removes the listener first, so the callback hears one result per
				// getData call even if the model changes later.
				model.removeChangedListener(this);
				callback.onLoaded();
				T data = model.getData();
				if (data instanceof JSONObject) {
					JSONObject o = (JSONObject) data;
					// Example: {"resultCode":0,"resultMsg":"ok"} gives onSucess4JSONObject(data,
					// 0, "ok"), followed by onSuccess(data) as for any other answer.
					callback.onSucess4JSONObject(data, o.optInt("resultCode", -1), o.optString("resultMsg"));
				}
				callback.onSuccess(data);
			}

			@Override
			public void onError(Throwable error) {
				model.removeChangedListener(this);
				callback.onLoaded();
				if (error instanceof ModelRequest.SessionInvalidException) {
					callback.reLogin();
				} else {
					callback.onError(error);
				}
			}
		});
		model.startLoad();
	}
}
