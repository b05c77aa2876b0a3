/*
 * Holds one game entry with title, package name, capital and a custom flag.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.io.Serializable;

public class GameListDetialTO extends ResTO implements Serializable {
	public String capital;
	public int id;
	public boolean isCustom;
	public String packageName;
	public String title;

	@Override
	public int hashCode() {
		// Identity rests on id alone, so equals and hashCode agree: two entries with id 7 are
		// equal and share hash 7 even if their titles differ.
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GameListDetialTO)) {
			return false;
		}
		GameListDetialTO to = (GameListDetialTO) o;
		return this.id == to.id;
	}
}
