/*
 * Builds one AdvTO directory from four arrays of the reply, passing each through parseAdvList,
 * which yields a fresh ArrayList even when the key is missing, so no list field is ever null.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Four ad lists, each under its field name. The lists are ArrayLists, since the home screen
 * caches the image ads by serializing them.
 */
public class AdvTOParser implements JsonParser<AdvTO> {

	@Override
	public String getDataType() {
		return Clz.AdvTO.name();
	}

	@Override
	public AdvTO parseObject(JSONObject o) throws ParserException {
		AdvTO to = new AdvTO();
		to.clz = Clz.AdvTO;
		to.dataType = DataType.Dir;
		to.imageAdvList = parseAdvList(o.optJSONArray("imageAdvList"));
		to.textAdvList = parseAdvList(o.optJSONArray("textAdvList"));
		to.hotgameAdvList = parseAdvList(o.optJSONArray("hotgameAdvList"));
		to.indexHotgameAdvList = parseAdvList(o.optJSONArray("indexHotgameAdvList"));
		return to;
	}

	/**
	 * Entries that are not JSON objects are skipped, so the result can be shorter than the array:
	 * [obj, 5, obj] gives two ads. Each item is tagged Clz.AdvTO, whichever of the four lists it
	 * lands in.
	 */
	private ArrayList<AdvItemTO> parseAdvList(JSONArray jsonArray) {
		ArrayList<AdvItemTO> list = new ArrayList<AdvItemTO>();
		// A missing key leaves jsonArray null; the empty list returned then lets callers iterate
		// without a check.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					AdvItemTO t = new AdvItemTO();
					t.clz = Clz.AdvTO;
					t.dataType = DataType.Item;
					t.id = json.optLong("id", 0);
					// title and description stay null when absent, unlike url below, and id falls
					// back to 0.
					t.title = json.optString("title", null);
					t.description = json.optString("description", null);
					// A null icon marks an ad whose image is not there yet.
					t.icon = json.isNull("icon") ? null : json.optString("icon");
					// "" rather than null: the home screen matches the url against a pattern.
					t.url = json.optString("url", "");
					t.position = json.optInt("position", 0);
					list.add(t);
				}
			}
		}
		return list;
	}
}
