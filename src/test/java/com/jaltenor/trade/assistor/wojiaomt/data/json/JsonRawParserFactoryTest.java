/*
 * Checks that no two parsers registered by the app share a data type. getJsonParsers is private,
 * so it is called through reflection on the application instance, and each parser's getDataType()
 * is mapped to a Clz constant.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import static org.junit.Assert.assertEquals;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The factory picks each of the app's parsers by the response's "CLZ". */
@RunWith(RobolectricTestRunner.class)
public class JsonRawParserFactoryTest {

	@Test
	public void eachParserTheAppRegistersHasAClzOfItsOwn() throws Exception {
		Method registered = JaltenorApp.class.getDeclaredMethod("getJsonParsers");
		registered.setAccessible(true);
		List<JsonParser> parsers = (List<JsonParser>) registered.invoke(JaltenorApp.get());
		Set<String> names = new HashSet<String>();
		for (JsonParser parser : parsers) {
			// Clz.valueOf throws for a data type with no constant, which also fails the test. The
			// set drops duplicates, so for example 20 parsers with one shared type give 19 names.
			names.add(Clz.valueOf(parser.getDataType()).name());
		}
		assertEquals(parsers.size(), names.size());
	}
}
