/*
 * Server list response; hashing keys on clz, dataType and resultCode, so lists with the same code
 * hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class ServerListTO extends ResTO {
	public String token;
	public short resultCode;
	
	public List<GameListDetialTO> server;
	
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+resultCode;
	}

}
