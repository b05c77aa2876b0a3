/*
 * Groups the four advertisement lists that a single response carries, each holding AdvItemTO
 * entries; no identity methods are overridden here.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class AdvTO extends ResTO {
	public List<AdvItemTO> hotgameAdvList;

	public List<AdvItemTO> imageAdvList;

	public List<AdvItemTO> indexHotgameAdvList;

	public List<AdvItemTO> textAdvList;
}
