package com.jaltenor.trade.assistor.wojiaomt.constant;

/**
 * 广播常量；BroadcastHelper_2 sends the plain actions "EXIT" and "TIME_CHANGED".
 */
public interface BroadcastConstant {
}
