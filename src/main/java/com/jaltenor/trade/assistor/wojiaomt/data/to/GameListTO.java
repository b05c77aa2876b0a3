/*
 * Wraps a list of games with a result code; the key includes only resultCode, not the games.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class GameListTO extends ResTO {
	public List<GameListDetialTO> games;

	public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ resultCode;
	}
}
