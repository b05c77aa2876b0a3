/*
 * Feeds hand-written JSON to each parser and checks the objects that come back. The tests cover
 * envelope objects that carry resultCode and resultMsg, list responses, nested objects, the
 * defaults used for missing or null fields, and a Parcel round trip for orders. The json helper
 * lets the literals use single quotes.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.jaltenor.trade.assistor.wojiaomt.data.to.BankTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers against the JSON the backend sends; org.json is Android's, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static JSONObject json(String s) throws Exception {
		// Every single quote becomes a double quote, so no value in these literals may contain an
		// apostrophe.
		return new JSONObject(s.replace('\'', '"'));
	}

	@Test
	public void envelopeTOs() throws Exception {
		// A resultCode other than 200 still gives a fully filled object: the fields after the
		// envelope are read as well.
		LoginTO login = new LoginTOParser().parseObject(json("{'CLZ':'LoginTO','resultCode':504,'resultMsg':'请绑定设备',"
				+ "'token':'t-1','userId':1001,'username':'demo','nickname':'小明','phoneNum':'13800138000'}"));
		assertEquals(504, login.resultCode);
		assertEquals("请绑定设备", login.resultMsg);
		assertEquals("t-1", login.token);
		assertEquals(1001, login.userId);
		assertEquals("13800138000", login.phoneNum);
		// The toString form is the data type, "_Item_" and the username; for BargainTO below it
		// ends with the itemId instead.
		assertEquals("LoginTO_Item_demo", login.toString());
		assertEquals("BargainTO_Item_501", new BargainTOParser().parseObject(json("{'CLZ':'BargainTO','resultCode':200,"
				+ "'itemId':'501','minPrice':'80','maxPrice':'100'}")).toString());

		MemberInfoTO member = new MemberInfoTOParser().parseObject(json("{'CLZ':'MemberInfoTO','resultCode':200,"
				+ "'id':1003,'username':'newbie','phoneNum':null,'realname':null,'hasPayPwd':true,'idCardPicStatus':1}"));
		// A JSON null for these strings comes back as an empty string, not null.
		assertEquals("", member.phoneNum);
		assertEquals("", member.realname);
		assertTrue(member.hasPayPwd);
		assertEquals(1, member.idCardPicStatus);
		// No address yet: the -1 id keeps the later save from sending one.
		assertEquals(-1, new AddressTOParser().parseObject(json("{'resultCode':304,'resultMsg':''}")).id);
	}

	@Test
	public void listParsers() throws Exception {
		String inbox = "{'CLZ':'MessageTO','resultCode':200,'messages':[{'id':9,'content':'<p>hi</p>',"
				+ "'createdDate':'2024-01-10 10:00','isRead':0},'junk']}";
		// The string entry 'junk' is skipped instead of failing the parse, so two entries give one
		// message.
		List<MessageItemTO> messages = new MessageTOParser().parseObject(json(inbox));
		assertEquals(1, messages.size());
		assertEquals("<p>hi</p>", messages.get(0).content);
		// Pulled pages are merged by equality, which needs clz and dataType.
		assertEquals(messages.get(0), new MessageTOParser().parseObject(json(inbox)).get(0));
		// A response without a messages array gives an empty list, not null.
		assertTrue(new MessageTOParser().parseObject(json("{'resultCode':200}")).isEmpty());

		GameListTO games = new GameListTOParser().parseObject(json("{'resultCode':200,'games':[{'id':3,'title':'天龙战记'}]}"));
		// A game without capital gets an empty string.
		assertEquals("", games.games.get(0).capital);

		List<BoxItemInfoListTo> bought = new BoxItemListTOParser().parseObject(json("{'items':[{'id':3,'title':'点卡'}]}"));
		// The status and type objects are created even when the item carries none, so they are
		// never null.
		assertNotNull(bought.get(0).boxItemInfoStatus);
		assertNotNull(bought.get(0).boxItemInfoType);
		// The banks come from the key "list".
		BankTO banks = new BankTOParser().parseObject(json("{'resultCode':200,'list':[{'id':1,'name':'工商银行'}]}"));
		assertEquals("工商银行", banks.banks.get(0).name);
	}

	@Test
	public void nestedTOs() throws Exception {
		OrderTOParser orders = new OrderTOParser();
		OrderTO order = orders.parseObject(json("{'CLZ':'OrderTO','resultCode':200,'orderId':7,'itemId':'501',"
				+ "'orderType':'1','isSeller':true,'orderStatus':{'id':'3','description':'待收货'}}"));
		assertEquals("3", order.orderStatus.id);
		assertEquals("待收货", order.orderStatus.description);
		assertTrue(order.isSeller);
		// An order without orderStatus gets a default status whose id is "0".
		assertEquals("0", orders.parseObject(json("{'resultCode':200}")).orderStatus.id);
		// The position is reset to 0 after writing because createFromParcel reads from the current
		// position. Both equals and the nested description must survive the round trip.
		Parcel parcel = Parcel.obtain();
		order.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		OrderTO copy = OrderTO.CREATOR.createFromParcel(parcel);
		assertEquals(order, copy);
		assertEquals("待收货", copy.orderStatus.description);

		ItemTO item = new ItemToParser().parseObject(json("{'CLZ':'ItemTO','resultCode':200,'id':501,'icons':['a.png','b.png'],"
				+ "'snapshots':[],'viewSnapshots_ori':['o.png'],'viewSnapshots_app':['s.png'],'stockCnt':'5'}"));
		// JSON arrays become lists in order, and an empty array becomes an empty list; a missing
		// sallerDescHTML becomes "".
		assertEquals(Arrays.asList("a.png", "b.png"), item.icons);
		assertTrue(item.snapshots.isEmpty());
		assertEquals(Arrays.asList("o.png"), item.viewSnapshots_ori);
		assertEquals(Arrays.asList("s.png"), item.viewSnapshots_app);
		assertEquals("", item.sallerDescHTML);

		ModelViewTO form = new ModelViewTOParser().parseObject(json("{'CLZ':'ModelViewTO','resultCode':200,'goodsId':'2',"
				+ "'modelViews':[{'view':'EditText','name':'role','title':'角色名','required':true,'regex':null,'maxLength':12},"
				+ "{'view':'Spinner','name':'server','values':[{'name':'一区','value':'1'},{'name':'二区','value':'2'}]}]}"));
		ModelViewItemTo edit = form.modelViewListTo.get(0);
		// A null regex becomes "". The number 12 is kept as the string "12", and a Spinner without
		// maxLength gets "100".
		assertEquals("", edit.regex);
		assertEquals(12, Integer.parseInt(edit.maxLength));
		ModelViewItemTo spinner = form.modelViewListTo.get(1);
		assertEquals("100", spinner.maxLength);
		// Spinner values keep the order of the JSON array, each with its own name and value.
		assertEquals("二区", spinner.values.get(1).name);
		assertEquals("2", spinner.values.get(1).value);
	}
}
