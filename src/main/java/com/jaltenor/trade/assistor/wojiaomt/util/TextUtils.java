/*
 * Null-aware emptiness checks, a Base64 round trip for stored text, and a full-width to half-width
 * converter.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 编码保存的密码；decode(encode(s))返回s
	 */
	public static String encode(String s) {
		// NO_WRAP keeps the result on one line; s must not be null.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Undoes encode; text that encode did not produce gives ""
	 */
	public static String decode(String s) {
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * 全角转半角；null返回""
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width U+FF01 to U+FF5E map to ASCII 0x21 to 0x7E; for example U+FF21 (Ａ)
				// minus 0xFEE0 is 0x41, 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
