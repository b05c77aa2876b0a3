/*
 * Static helpers for the push client: an MD5 hex digest and a JID splitter.
 */
package com.dorrevik.android.dmcs;

import java.security.MessageDigest;

public class Util {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; the push server computes the handshake
	 * and bind tokens the same way.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf keeps negative bytes correct, and each byte always gives two
				// digits, so 0x0a becomes "0a".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// A NullPointerException from a null text is wrapped here too.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Splits "deviceId@domain/packageName:appUid" at the first '@', '/' and ':'. Never throws: a
	 * null JID, or one without node or resource, gives nulls for the missing parts.
	 */
	public static DorrevikJID parseTODorrevikJID(String jid) {
		String deviceId = null, packageName = null, appUid = null;
		if (jid != null) {
			int slash = jid.indexOf('/');
			int at = jid.indexOf('@');
			// Examples: "d1@host/com.app:42" gives d1, com.app and 42; "@host/x" and "host/a@b"
			// give no device id, and the second gives the package "a@b".
			if (at > 0 && (slash < 0 || at < slash)) {
				deviceId = jid.substring(0, at);
			}
			if (slash >= 0) {
				String resource = jid.substring(slash + 1);
				int colon = resource.indexOf(':');
				packageName = colon < 0 ? resource : resource.substring(0, colon);
				appUid = colon < 0 ? null : resource.substring(colon + 1);
			}
		}
		return new DorrevikJID(deviceId, packageName, appUid);
	}
}
