/*
 * A favourite row; the added status object starts empty, so it is never null before parsing.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A favourite has a bargain row's id, title, itemId, token and resultCode, plus a status; equality
 * is BargainListItemTO's, by clz, dataType and id.
 */
public class FavorListItemTO extends BargainListItemTO {
	public ItemInfoStatusTo favorItemInfoStatus = new ItemInfoStatusTo();
}
