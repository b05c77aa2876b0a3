/*
 * Checked exception thrown by JsonParser.parseObject; the queue passes it to onFailure, or falls
 * back to the network when it comes from a cached entry.
 */
package com.dorrevik.android.base.exception;

/** A response that a parser cannot turn into its result. */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
