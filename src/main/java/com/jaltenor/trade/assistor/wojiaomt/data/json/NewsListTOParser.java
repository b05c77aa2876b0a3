/*
 * Reads a news listing into a NewsListTO directory whose newsItemList holds one NewsListItemTo per
 * object in "news", in array order. The list is always created, so an absent array gives an empty
 * list, and entries that are not objects are skipped.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.NewsListItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.NewsListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News entries from "news". url is "" when absent, since a tap loads it.
 */
public class NewsListTOParser implements JsonParser<NewsListTO> {

	@Override
	public String getDataType() {
		return Clz.NewsListTO.name();
	}

	@Override
	public NewsListTO parseObject(JSONObject o) throws ParserException {
		NewsListTO to = new NewsListTO();
		to.clz = Clz.NewsListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.newsItemList = new ArrayList<NewsListItemTo>();
		JSONArray jsonArray = o.optJSONArray("news");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					NewsListItemTo t = new NewsListItemTo();
					t.clz = Clz.NewsListTO;
					t.dataType = DataType.Item;
					// id, title and releaseDate are left null when absent, so code that shows them
					// must allow for null; only url gets "".
					t.id = json.optString("id", null);
					t.title = json.optString("title", null);
					t.releaseDate = json.optString("releaseDate", null);
					t.url = json.optString("url", "");
					to.newsItemList.add(t);
				}
			}
		}
		return to;
	}
}
