package com.jaltenor.trade.assistor.wojiaomt.data;

/**
 * One name for each parser. A response's "CLZ" value must equal one of these names to be parsed by
 * that parser.
 */
public enum Clz {
	AccountTO, AddressTO, AdvLoginTO, AdvTO, AreaListTO, AwardCardsListTO, BalanceHistoryTO, BankTO,
	BargainListTO, BargainTO, BindResultTO, BoxItemListTO, BoxItemTO, CSListTO, CardListTO,
	CouponListTO, FavorListTO, GameListTO, GameRecommendTO, GiftListTO, GoodsCategoryTO, IMChatItemTO,
	IMChatTO, IMHistoryTO, IMNewCntTO, IMRecipientsTO, IMSendTO, IMSessionKeyTO, ItemListTO,
	ItemRecommendTO, ItemTO, ItemTypeListTO, LoginTO, LogoutTO, MemberInfoTO, MemberTO,
	MessageDeleteTO, MessageNewCntTO, MessageReadTO, MessageTO, ModelViewTO, NewsListTO, OrderTO,
	QQCardTO, RechargeResultTO, RegistResultTO, RemitTO, ScoreTO, SellingInfoListTO, ServerListTO,
	TransferResultTO, UpgradeTO, WithdrawAccountTO
}
