/*
 * Describes one form field: its label, widget kind, length limit, validation pattern and error
 * text, and its list of choice values. Equality and hashing compare only the clz_dataType_view
 * key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class ModelViewItemTo extends ResTO {
	public String title;
	public String view;
	public String notice;
	public String maxLength;
	public String regex;
	public String regexError;
	public String typeLimit;
	public String url;
	public String value;
	public String innerValue;
	public String name;
	public List<ModelViewValues> values;
	public boolean required;
	public String token;
	public short resultCode;
	
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ModelViewItemTo) {
			// Two items with the same view string and tags count as equal even if title, values or
			// required differ.
			return o.toString().equals(this.toString());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+ view;
	}
}
