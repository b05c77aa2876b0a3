package com.jaltenor.trade.assistor.wojiaomt.constant;

import com.jaltenor.trade.assistor.wojiaomt.R;

/**
 * Default images: shown until the server's image loads
 */
public interface DataConstant {
	int defaultIcon2 = R.drawable.icon_null_game;
	int defaultIcon3 = R.drawable.icon_null_game;
	int defaultIcon4 = R.drawable.icon_null_game;
}
