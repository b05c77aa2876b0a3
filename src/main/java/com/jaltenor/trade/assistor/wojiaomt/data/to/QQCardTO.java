/*
 * Response with a notice and a face-price list. Its key has only clz and dataType, so any two
 * instances sharing both have equal hash codes.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class QQCardTO extends ResTO {
	public String token;
	public short resultCode;
	public String notice;
	
	public List<FacePriceDetialTO> facePrices;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_";
	}
	
	

}
