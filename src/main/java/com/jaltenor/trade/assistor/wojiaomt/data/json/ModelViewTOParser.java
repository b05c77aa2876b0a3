/*
 * Reads the pickup form definition into a ModelViewTO: form-level texts such as agreement, ids and
 * path, then one ModelViewItemTo per object in "modelViews", each with its option list from
 * "values". parseObject runs the outer loop and hands each entry to parseModelViewItemTo, and
 * texts go through optText so absent and JSON null both become "". Non-object entries in either
 * array are skipped, so fields keep the order of the objects in the answer.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pickup form: one field for each entry of "modelViews", with its options in "values". The
 * form controls compare, test and render every text, so none is null or the string "null".
 */
public class ModelViewTOParser implements JsonParser<ModelViewTO> {

	@Override
	public String getDataType() {
		return Clz.ModelViewTO.name();
	}

	@Override
	public ModelViewTO parseObject(JSONObject o) throws ParserException {
		ModelViewTO to = new ModelViewTO();
		to.clz = Clz.ModelViewTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.agreement = optText(o, "agreement");
		to.sgId = optText(o, "sgId");
		to.goodsId = optText(o, "goodsId");
		to.groupType = optText(o, "groupType");
		to.path = optText(o, "path");
		// The list is created before the array is read, so the form has an empty field list rather
		// than null when "modelViews" is absent.
		to.modelViewListTo = new ArrayList<ModelViewItemTo>();
		JSONArray jsonArray = o.optJSONArray("modelViews");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					to.modelViewListTo.add(parseModelViewItemTo(json));
				}
			}
		}
		return to;
	}

	private ModelViewItemTo parseModelViewItemTo(JSONObject o) {
		ModelViewItemTo t = new ModelViewItemTo();
		t.clz = Clz.ModelViewTO;
		t.dataType = DataType.Item;
		t.view = optText(o, "view");
		t.name = optText(o, "name");
		t.title = optText(o, "title");
		t.notice = optText(o, "notice");
		t.value = optText(o, "value");
		t.innerValue = optText(o, "innerValue");
		// An edit field's length limit goes through Integer.parseInt.
		t.maxLength = String.valueOf(o.optInt("maxLength", 100));
		t.regex = optText(o, "regex");
		t.regexError = optText(o, "regexError");
		t.typeLimit = optText(o, "typeLimit");
		t.url = optText(o, "url");
		t.required = o.optBoolean("required", false);
		// token and resultcode are read directly with null and -1 as defaults, not through
		// optText, so an absent token stays null.
		t.token = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		// Options are stored in the answer's order; a field with no "values" array gets an empty
		// list.
		t.values = new ArrayList<ModelViewValues>();
		JSONArray jsonArray = o.optJSONArray("values");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					ModelViewValues v = new ModelViewValues();
					v.clz = Clz.ModelViewTO;
					v.dataType = DataType.Item;
					v.name = optText(json, "name");
					v.value = optText(json, "value");
					t.values.add(v);
				}
			}
		}
		return t;
	}

	/**
	 * The text under key, or "" when it is absent or JSON null.
	 */
	private static String optText(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}
}
