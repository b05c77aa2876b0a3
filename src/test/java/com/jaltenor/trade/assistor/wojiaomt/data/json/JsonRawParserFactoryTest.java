package com.jaltenor.trade.assistor.wojiaomt.data.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The factory picks each of the app's parsers by the response's "CLZ". */
@RunWith(RobolectricTestRunner.class)
public class JsonRawParserFactoryTest {

	@Test
	public void picksTheParserNamedByClz() throws Exception {
		// The parsers JaltenorApp registers.
		List<JsonParser> parsers = Arrays.<JsonParser>asList(
				new AdvLoginTOParser(), new AdvTOParser(), new IMChatTOParser(),
				new IMHistoryTOParser(), new IMNewCntTOParser(), new IMRecipientsTOParser(),
				new IMSendTOParser(), new LogoutTOParser(), new MessageDeleteTOParser(),
				new MessageNewCntTOParser(), new MessageReadTOParser(), new LoginTOParser(),
				new UpgradeTOParser(), new MessageTOParser(), new BindResultTOParser(),
				new AccountTOParser(), new ScoreTOParser(), new BalanceHistoryTOParser(),
				new RechargeResultTOParser(), new BankTOParser(), new RemitTOParser(),
				new WithdrawAccountTOParser(), new TransferResultTOParser(), new MemberTOParser(),
				new AddressTOParser(), new RegistResultTOParser(), new CardListTOParser(),
				new GiftListTOParser(), new QQCardTOParser(), new BoxItemListTOParser(),
				new GameListTOParser(), new ItemListTOParser(), new FavorListTOParser(),
				new BargainListTOParser(), new CouponListTOParser(), new ServerListTOParser(),
				new BoxItemTOParser(), new ItemTypeListTOParser(), new ItemToParser(),
				new MemberInfoTOParser(), new OrderTOParser(), new ModelViewTOParser(),
				new CSListTOParser(), new BargainTOParser(), new ItemRecommendTOParser(),
				new GameRecommendTOParser(), new AreaListTOParser(), new NewsListTOParser(),
				new SellingInfoListTOParser(), new GoodsCategoryTOParser(),
				new AwardCardsListTOParser());
		Set<String> names = new HashSet<String>();
		for (JsonParser parser : parsers) {
			names.add(Clz.valueOf(parser.getDataType()).name());
		}
		assertEquals(parsers.size(), names.size());

		JsonRawParserFactory factory = JsonRawParserFactory.getInstance(parsers);
		Object login = factory.parse(new JSONObject("{\"CLZ\":\"LoginTO\",\"resultCode\":200,\"username\":\"demo\"}"));
		assertEquals("demo", ((LoginTO) login).username);
		assertTrue(factory.parse(new JSONObject("{\"CLZ\":\"MessageTO\",\"messages\":[]}")) instanceof List);
		JSONObject categories = new JSONObject("{\"CLZ\":\"GoodsCategoryTO\",\"goodsCategories\":[]}");
		assertSame(categories, factory.parse(categories));
		JSONObject plain = new JSONObject("{\"resultCode\":200}");
		assertSame(plain, factory.parse(plain));
	}
}
