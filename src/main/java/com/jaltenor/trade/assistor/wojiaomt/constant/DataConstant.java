package com.jaltenor.trade.assistor.wojiaomt.constant;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * 默认图片：shown until an image from the server is loaded
 */
public interface DataConstant {
	int defaultIcon2 = R.drawable.icon_null_game;
	int defaultIcon3 = R.drawable.icon_null_game;
	int defaultIcon4 = R.drawable.icon_null_game;
}
