package com.jaltenor.trade.assistor.wojiaomt.constant;

/**
 * 消息提醒设置的键，name()即偏好设置的键
 */
public enum NoticeKey {
	FOLLOW_SYSTEM_NOTICE, RING_NOTICE, SHOCK_NOTICE
}
