/*
 * Pairs an image path with a selection flag that starts unselected; this class does not extend
 * ResTO.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class CustomGallery {
	public boolean isSeleted = false;
	public String sdcardPath;
}
