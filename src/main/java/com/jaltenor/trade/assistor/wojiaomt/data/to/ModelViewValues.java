/*
 * A name/value pair; nothing is computed from either field.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * One option of a form field: the text shown and the value sent.
 */
public class ModelViewValues extends ResTO {
	public String name;
	public String value;
}
