/*
 * Holds one face value option with its repository id, original price and real price.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class FacePriceDetialTO extends ResTO {
	public String facePrice;
	public String repositoryId;
	public String realPrice;
	public String oriPrice;
	public FacePriceDetialTO(){}
	/**
	 * The arguments come in the order repositoryId, oriPrice, facePrice, realPrice, which differs
	 * from the field order, so callers must follow this signature.
	 */
	public FacePriceDetialTO(String repositoryId, String oriPrice, String facePrice, String realPrice){
		super();
		this.repositoryId = repositoryId;
		this.oriPrice = oriPrice;
		this.facePrice = facePrice;
		this.realPrice = realPrice;
	}
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		// Options are keyed by facePrice, so options sharing a face value hash alike.
		return clz.name() + "_" + dataType.name() + "_"
				+ facePrice;
	}
}
