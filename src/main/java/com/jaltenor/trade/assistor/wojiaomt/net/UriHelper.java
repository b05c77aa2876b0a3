/*
 * A static factory for every endpoint Uri. Each getter passes a path under the configured base
 * URL, plus any query pairs, to uri(), so no getter builds a Uri itself. Query keys and values
 * alternate in the varargs, and non-null values are turned into text with String.valueOf. getToken
 * also lives here, so request code has one place to read the session token.
 */
package com.jaltenor.trade.assistor.wojiaomt.net;

import android.net.Uri;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

/**
 * The API's URIs, all built from the base URL setting R.string.api_base_url. The token travels
 * in the request's header or form, never in these URIs; list URIs carry size and pos (the index
 * of the first item).
 */
public final class UriHelper {

	/**
	 * No instances; every member is static.
	 */
	private UriHelper() {
	}

	/** The base URL plus path, with name/value pairs appended as query parameters (null as ""). */
	private static Uri uri(String path, Object... query) {
		// The base URL is concatenated as plain text, so it needs its trailing slash for a path
		// such as member/login to become a separate segment.
		Uri.Builder builder = Uri.parse(JaltenorApp.get().getString(R.string.api_base_url) + path).buildUpon();
		// Steps by two over name/value pairs: an odd count throws ArrayIndexOutOfBoundsException
		// on the last name, and a name that is not a String throws ClassCastException.
		for (int i = 0; i < query.length; i += 2) {
			// For example, uri("item/list", "serverId", 0, "key", null) appends serverId=0&key= ,
			// because null becomes an empty value and numbers go through String.valueOf.
			builder.appendQueryParameter((String) query[i], query[i + 1] == null ? "" : String.valueOf(query[i + 1]));
		}
		return builder.build();
	}

	/** The session token: the one in memory, else the one saved at login. */
	public static String getToken() {
		// The in-memory token wins; the stored value under the key TOKEN is read only when that
		// token is null, falling back to the default passed to getString.
		if (JaltenorApp.token != null) {
			return JaltenorApp.token;
		}
		return PreferenceUtil.getInstance(JaltenorApp.get()).getString("TOKEN", "");
	}

	// 登录、注册、安全
	public static Uri getLoginUri() {
		return uri("member/login");
	}

	public static Uri getBindDeviceId() {
		return uri("member/bindDevice");
	}

	public static Uri getRegisterUri() {
		return uri("member/register");
	}

	public static Uri getSendCheckCodeUri() {
		return uri("sms/sendCheckCode");
	}

	public static Uri getFindPasswordUri() {
		return uri("member/findPassword");
	}

	public static Uri getBindPhoneUri() {
		return uri("member/bindPhone");
	}

	public static Uri getMemberUri() {
		return uri("member/info");
	}

	public static Uri getProfileUri() {
		return uri("member/profile");
	}

	public static Uri getAccountUri() {
		return uri("account/info");
	}

	public static Uri getSetLoginPwdUri() {
		return uri("member/setLoginPwd");
	}

	public static Uri getSetRealnameUri() {
		return uri("member/setRealname");
	}

	public static Uri getSetIdCardNoUri() {
		return uri("member/setIdCardNo");
	}

	public static Uri getSetPayPwdUri() {
		return uri("member/setPayPwd");
	}

	public static Uri getUploadIdCardUri() {
		return uri("member/uploadIdCard");
	}

	public static Uri getSetInfoUri() {
		return uri("member/setInfo");
	}

	public static Uri getAddressUri() {
		return uri("member/address");
	}

	public static Uri getSetAddressUri() {
		return uri("member/address/save");
	}

	public static Uri getDeleteAddressUri() {
		return uri("member/address/delete");
	}

	public static Uri getFeedBackUri() {
		return uri("feedback");
	}

	public static Uri getUpgradeUri() {
		return uri("upgrade");
	}

	// 首页、游戏、资讯
	public static Uri getAdvUri() {
		return uri("adv");
	}

	public static Uri getCustomGameUri(String packageName) {
		// The builder encodes packageName as a query value, so dots and other characters pass
		// through intact.
		return uri("game/custom", "packageName", packageName);
	}

	public static Uri getShopGameUri() {
		return uri("game/list");
	}

	public static Uri getGameRecommendUri() {
		return uri("game/recommend");
	}

	public static Uri getSearchGameUri(String key) {
		return uri("game/search", "key", key);
	}

	public static Uri getGameAreaUri(String gameId, String x) {
		// Both values are passed as strings and appended in this order.
		return uri("game/area", "gameId", gameId, "x", x);
	}

	public static Uri getAreaNewsUri(String gameId, String type) {
		return uri("news/list", "gameId", gameId, "type", type);
	}

	public static Uri getGoodsCategory(String gameId) {
		return uri("goods/category", "gameId", gameId);
	}

	public static Uri getServerListUri(String gameId) {
		return uri("game/servers", "gameId", gameId);
	}

	public static Uri getItemTypeListUri(String gameId) {
		return uri("game/itemTypes", "gameId", gameId);
	}

	// 商品、出售、购买、订单
	/** serverId and typeId 0 mean all; key matches the titles. */
	public static Uri getItemListUri(String gameId, int serverId, int typeId, String key, int size, int pos) {
		// For example, gameId "7", serverId 0, typeId 0, key null, size 20 and pos 40 give
		// item/list?gameId=7&serverId=0&typeId=0&key=&size=20&pos=40: the third page of 20 across
		// all servers and types.
		return uri("item/list", "gameId", gameId, "serverId", serverId, "typeId", typeId, "key", key, "size", size, "pos", pos);
	}

	public static Uri getShopGameItemInfoUri(String id) {
		return uri("item/info", "id", id);
	}

	public static Uri getFeaturedProdUri(String gameId, String itemId) {
		// Size and pos are fixed, so this always asks for the first 20 recommendations.
		return uri("item/recommend", "gameId", gameId, "itemId", itemId, "size", 20, "pos", 0);
	}

	public static Uri getFavorAddUri() {
		return uri("member/favor/add");
	}

	public static Uri getMemberFavordeleteUri() {
		return uri("member/favor/delete");
	}

	public static Uri getMemberFavorListUri(int size, int pos) {
		// pos is an item index, not a page number: with size 10 the second page is pos 10, not pos
		// 1.
		return uri("member/favor/list", "size", size, "pos", pos);
	}

	public static Uri getCouponListUri(String itemId) {
		return uri("member/coupons", "itemId", itemId);
	}

	public static Uri getGoodsDeleteUri(String id) {
		return uri("goods/delete", "id", id);
	}

	public static Uri getSetPriceUri(String id, int price) {
		// price is an int, so only whole amounts can be set through this Uri, unlike
		// getGoodsExpensesUri, which passes price as a string.
		return uri("goods/setPrice", "id", id, "price", price);
	}

	public static Uri getGoodsExpensesUri(String goodsId, String price) {
		return uri("goods/expenses", "goodsId", goodsId, "price", price);
	}

	/** The sale form: type 1 a new item of game sgId, type 2 item sgId put on sale again. */
	public static Uri getTransactionInfoUri(String sgId, String goodsId, String cId, String groupType, int type) {
		// type is sent as a number, and the other four values as strings or empty.
		return uri("goods/sellForm", "sgId", sgId, "goodsId", goodsId, "cId", cId, "groupType", groupType, "type", type);
	}

	public static Uri getSellSubmitUri() {
		return uri("goods/sell");
	}

	public static Uri getUploadSnapshotUri(String itemId) {
		// The query name is id even though the parameter is itemId.
		return uri("goods/uploadSnapshot", "id", itemId);
	}

	public static Uri getSellingList(int size, int pos) {
		return uri("member/selling", "size", size, "pos", pos);
	}

	public static Uri getCheckSellingGoodsStatus(String id, String type) {
		// type is passed through unchanged, alongside the selling item's id.
		return uri("member/selling/status", "id", id, "type", type);
	}

	public static Uri getMemberItemUri(int size, int pos) {
		return uri("member/bought", "size", size, "pos", pos);
	}

	public static Uri getShowCardUri() {
		return uri("member/showCard");
	}

	public static Uri getToBargainUri(String itemId) {
		return uri("bargain/range", "itemId", itemId);
	}

	public static Uri getOrderBargainUri() {
		return uri("order/bargain");
	}

	public static Uri getContactInfoUri(String itemId, String checkCode) {
		return uri("order/contactInfo", "itemId", itemId, "checkCode", checkCode);
	}

	public static Uri getOrderBuyUri() {
		return uri("order/buy");
	}

	public static Uri getToAliPayUri() {
		return uri("pay/alipay");
	}

	public static Uri getOrderUri(String orderId) {
		// The order id goes under the query name id, as it does in getOrderShowItemUri and
		// getOrderArbitrateUri.
		return uri("order/info", "id", orderId);
	}

	public static Uri getOrdeIMmUri(String orderId) {
		// Here the same order id is sent as orderId, as in getChoiceOrdeIMmUri.
		return uri("order/cs", "orderId", orderId);
	}

	public static Uri getChoiceOrdeIMmUri(String orderId, int csId) {
		// csId is an int and is appended after orderId.
		return uri("order/chooseCs", "orderId", orderId, "csId", csId);
	}

	public static Uri getOrderShowItemUri(String orderId) {
		return uri("order/showItem", "id", orderId);
	}

	public static Uri getOrderArbitrateUri(String orderId) {
		return uri("order/arbitrate", "id", orderId);
	}

	public static Uri getMemberBargainsUri(int size, int pos) {
		return uri("member/bargains", "size", size, "pos", pos);
	}

	public static Uri getMemberSmsRemindBargainsUri() {
		return uri("member/bargain/remind");
	}

	public static Uri getMemberCancelBargainsUri() {
		return uri("member/bargain/cancel");
	}

	// 点卡、话费
	public static Uri getBuyToCardUri() {
		return uri("card/list");
	}

	public static Uri getBuyCardUri() {
		return uri("card/buy");
	}

	public static Uri getQQCardUri() {
		return uri("qq/prices");
	}

	public static Uri getBuyQQCardUri() {
		return uri("qq/buy");
	}

	public static Uri getMobileFeeSellDenominationUri() {
		return uri("mobileFee/denominations");
	}

	public static Uri getMobileFeeSellSumbitUri() {
		return uri("mobileFee/submit");
	}

	// 消息、IM
	public static Uri getMessageInboxUriByPos(int size, int pos) {
		return uri("message/inbox", "size", size, "pos", pos);
	}

	public static Uri getMessageInboxUriByLastId(int size, int lastId) {
		// Same inbox path as getMessageInboxUriByPos, but it pages from lastId instead of a
		// position, so the two query styles must not be mixed within one listing.
		return uri("message/inbox", "size", size, "lastId", lastId);
	}

	public static Uri getMessageReadUri(String id) {
		return uri("message/read", "id", id);
	}

	public static Uri getMessageDeleteUri(String ids) {
		// ids is sent as one value; any joining of several ids has to happen before this call.
		return uri("message/delete", "ids", ids);
	}

	public static Uri getMessageNewCntUri() {
		return uri("message/newCnt");
	}

	public static Uri getIMNewUri() {
		return uri("im/recipients");
	}

	public static Uri getIMChatUri(String sessionKey) {
		return uri("im/chat", "sessionKey", sessionKey);
	}

	public static Uri getIMSendUri() {
		return uri("im/send");
	}

	/** Up to 20 messages before lastId (0: the latest), oldest first. */
	public static Uri getIMHistoryUri(String sessionKey, long lastId) {
		// lastId is a long, and size is fixed at 20 whatever the caller wants.
		return uri("im/history", "sessionKey", sessionKey, "lastId", lastId, "size", 20);
	}

	// 资金、积分、奖品
	public static Uri getbalanceHistoryUri(String type, int pos) {
		// The balance and score history use a fixed page size of 20, so callers advance pos by 20
		// for each further page.
		return uri("account/balanceHistory", "type", type, "size", 20, "pos", pos);
	}

	public static Uri getScoreHistoryUri(int pos) {
		return uri("account/scoreHistory", "size", 20, "pos", pos);
	}

	public static Uri getListMyAwardUri() {
		// Only the first 20 awards; this Uri takes no paging parameter.
		return uri("award/my", "size", 20, "pos", 0);
	}

	public static Uri getAwardCardsUri() {
		return uri("award/cards");
	}

	public static Uri getScratchCardUri() {
		return uri("award/scratch");
	}

	public static Uri getRedeemPrizesUri() {
		return uri("award/redeem");
	}

	// 充值
	public static Uri getRechargeUri() {
		return uri("account/recharge");
	}

	public static Uri getRemitUri() {
		return uri("account/remit");
	}

	public static Uri getBankListUri() {
		return uri("account/banks");
	}

	public static Uri getRemitSubmitUri() {
		return uri("account/remit/submit");
	}
}
