package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A box or favourite item's status, {id, description}.
 */
public class ItemInfoStatusTo extends OrderState {
}
