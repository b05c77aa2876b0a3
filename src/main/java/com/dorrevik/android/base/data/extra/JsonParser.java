/*
 * Pluggable parser contract: JsonRawParserFactory indexes implementations by getDataType() and
 * calls parseObject on each matching response object.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import org.json.JSONObject;

/**
 * Turns a response object into a result. The response's "CLZ" value picks the parser whose
 * getDataType() equals it.
 */
public interface JsonParser<T> {

	String getDataType();

	T parseObject(JSONObject o) throws ParserException;
}
