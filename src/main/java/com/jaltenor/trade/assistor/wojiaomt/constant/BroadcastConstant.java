package com.jaltenor.trade.assistor.wojiaomt.constant;

/**
 * Broadcasts: BroadcastHelper_2 sends the plain actions "EXIT" and "TIME_CHANGED".
 */
public interface BroadcastConstant {
}
