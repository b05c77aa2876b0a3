/*
 * Turns a server-list answer into a ServerListTO directory whose server list comes from
 * GameListTOParser.parseGames, the helper ItemTypeListTOParser also uses, run on the "server"
 * array.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ServerListTO;

import org.json.JSONObject;

/**
 * A game's servers from "server", read as game entries {id, title}.
 */
public class ServerListTOParser implements JsonParser<ServerListTO> {

	@Override
	public String getDataType() {
		return Clz.ServerListTO.name();
	}

	@Override
	public ServerListTO parseObject(JSONObject o) throws ParserException {
		ServerListTO to = new ServerListTO();
		to.clz = Clz.ServerListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// optJSONArray gives null when "server" is absent or not an array, and that value goes to
		// parseGames with this parser's Clz.
		to.server = GameListTOParser.parseGames(o.optJSONArray("server"), Clz.ServerListTO);
		return to;
	}
}
