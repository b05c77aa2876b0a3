/*
 * One node for an expandable category list. Its depth is in level and its child nodes are kept
 * unparsed in array. expanded is the only private field that can change after construction,
 * through setExpanded. The public name, ids and hasChild fields are set once in the constructor.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import org.json.JSONArray;

/**
 * A node of the goods category tree. Its children stay raw JSON until the node is expanded.
 */
public class GoodsCategoryItemTO {
	public String name;
	public String goodsId;
	public String cId;
	public boolean hasChild;
	/**
	 * Returned as given by getArray; nothing in this class parses it.
	 */
	private JSONArray array;
	private boolean expanded;
	private int level;

	public GoodsCategoryItemTO(String name, String goodsId, String cId, JSONArray array,
			boolean expanded, int level, boolean hasChild) {
		this.name = name;
		this.goodsId = goodsId;
		this.cId = cId;
		this.array = array;
		this.expanded = expanded;
		this.level = level;
		this.hasChild = hasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getLevel() {
		return level;
	}

	public JSONArray getArray() {
		return array;
	}
}
