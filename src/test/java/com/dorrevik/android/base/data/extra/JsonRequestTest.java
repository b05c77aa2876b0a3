/*
 * Runs JsonRequest through a started RequestQueue against a local HttpServer and turns each
 * request's callback into a plain return value. The handler answers /text with a body that is not
 * JSON and /error with status 500. It answers /to with an object whose CLZ names the registered
 * Foo parser, and any other path with JSON echoing the request method and form body. The tests
 * check that CLZ picks the parser, that params switch GET to a url-encoded POST, and which
 * exception reaches onFailure.
 */
package com.dorrevik.android.base.data.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests through RequestQueue and JsonRequest against a small HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

	private HttpServer mServer;
	private RequestQueue mQueue;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which load reads back through getAddress.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// The body is read on every request so that a POST's form can be echoed verbatim
				// inside the JSON reply.
				String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				String body = path.equals("/text") ? "not json"
						: path.equals("/to") ? "{\"CLZ\":\"Foo\",\"v\":7}"
						: "{\"method\":\"" + ex.getRequestMethod() + "\",\"form\":\"" + form + "\"}";
				byte[] bytes = body.getBytes("UTF-8");
				ex.sendResponseHeaders(path.equals("/error") ? 500 : 200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		mServer.start();
		List<JsonParser> parsers = Collections.<JsonParser>singletonList(new JsonParser<String>() {
			@Override
			public String getDataType() {
				return "Foo";
			}

			@Override
			public String parseObject(JSONObject o) {
				return "Foo " + o.optInt("v");
			}
		});
		// Hands the Foo parser to the factory before the queue starts; the call is made only for
		// its effect, and its result is not kept.
		JsonRawParserFactory.getInstance(parsers);
		mQueue = new RequestQueue(RuntimeEnvironment.getApplication(), null, 2);
		mQueue.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/**
	 * Blocks up to 10 seconds for the callback, returning the parsed object on success or the
	 * Throwable on failure. poll gives null if neither arrives in time, which the assertions then
	 * fail on.
	 */
	private Object load(String path, Map<String, String> params) throws InterruptedException {
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
		Uri uri = Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + path);
		JsonRequest<Object> request = new JsonRequest<Object>(uri, new AsyncCallback<Object>() {
			@Override
			public void onSuccess(Object result) {
				results.add(result);
			}

			@Override
			public void onFailure(Throwable t) {
				results.add(t);
			}
		});
		request.setParams(params);
		mQueue.add(request);
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void parsedByTheParserThatClzNames() throws Exception {
		assertEquals("Foo 7", load("/to", null));
	}

	@Test
	public void jsonObjectWithoutClz_getOrFormPost() throws Exception {
		JSONObject get = (JSONObject) load("/json", null);
		assertEquals("GET", get.getString("method"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "a b&c");
		// A null value is sent as an empty one, giving token=, and encoding turns the space into +
		// and & into %26.
		params.put("token", null);
		JSONObject post = (JSONObject) load("/json", params);
		assertEquals("POST", post.getString("method"));
		assertEquals("name=a+b%26c&token=", post.getString("form"));
	}

	@Test
	public void httpErrorOrNonJsonBodyFails() throws Exception {
		assertTrue(load("/error", null) instanceof IOException);
		assertTrue(load("/text", null) instanceof JSONException);
	}
}
