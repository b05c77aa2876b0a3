package com.jaltenor.trade.assistor.wojiaomt.constant;

/**
 * Broadcasts: BroadcastHelper sends the plain actions "EXIT" and "TIME_CHANGED".
 */
public interface BroadcastConstant {
}
