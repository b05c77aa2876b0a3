package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A box item's type, {id, description}.
 */
public class ItemInfoTypeTo extends OrderState {
}
