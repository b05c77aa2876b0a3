/*
 * Whatever orderId and amount are, pay returns the one static flag that setPaid last stored, which
 * is false until set.
 */
package com.alipay;

/**
 * Stand-in for the Alipay payment SDK, which no package registry serves: it takes no payment and
 * answers unpaid, unless a test's own call to setPaid says otherwise.
 */
public class AlipayStandIn {

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Pays amount for orderId; true once paid. */
	public static boolean pay(String orderId, String amount) {
		return sPaid;
	}
}
