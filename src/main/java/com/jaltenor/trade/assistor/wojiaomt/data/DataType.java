package com.jaltenor.trade.assistor.wojiaomt.data;

/**
 * Dir tags a TO that holds a list, Item a single object or a list entry.
 */
public enum DataType {
	Dir, Item
}
