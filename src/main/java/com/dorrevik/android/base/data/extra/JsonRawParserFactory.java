/*
 * Process-wide parser registry: the list form builds a fresh factory and installs it as the
 * singleton, and JsonRequest.parse later fetches it through the no-argument form.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** The registered JSON parsers, picked by a response's "CLZ" value. */
public class JsonRawParserFactory {

	private static JsonRawParserFactory sInstance;

	private final Map<String, JsonParser> mParsers = new HashMap<String, JsonParser>();

	/** Registers parsers, replacing those registered before. */
	public static synchronized JsonRawParserFactory getInstance(List<JsonParser> parsers) {
		JsonRawParserFactory factory = new JsonRawParserFactory();
		if (parsers != null) {
			for (JsonParser parser : parsers) {
				// With two parsers of the same data type, the later one in the list wins; a null
				// list yields a factory with no parsers.
				factory.mParsers.put(parser.getDataType(), parser);
			}
		}
		return sInstance = factory;
	}

	public static synchronized JsonRawParserFactory getInstance() {
		if (sInstance == null) {
			sInstance = new JsonRawParserFactory();
		}
		return sInstance;
	}

	/** The result of the parser whose data type equals o's "CLZ", or o itself when none does. */
	public Object parse(JSONObject o) throws ParserException {
		JsonParser parser = mParsers.get(o.optString("CLZ"));
		// optString does not throw when CLZ is absent.
		return parser == null ? o : parser.parseObject(o);
	}
}
