/*
 * Carries one postal address together with the request's result code, message and token, and is
 * hashed by a clz_dataType_id key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class AddressTO extends ResTO {
	public String city;

	public String district;

	public int id;

	public String name;

	public String phone;

	public String postcode;

	public String province;

	public short resultCode;

	public String resultMsg;

	public String street;

	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// id is 0 until it is set, so all addresses without an id share one key.
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
