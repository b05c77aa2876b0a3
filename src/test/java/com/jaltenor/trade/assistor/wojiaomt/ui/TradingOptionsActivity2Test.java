/*
 * Walks the sell flow for a game. categories() logs in, opens the game's item screen and taps its
 * right nav area to reach the top category level. choose() taps a row and returns the intent it
 * starts. saleForm() goes down into 账号 and its first subcategory and opens the loaded sale form.
 * fill() finds fields by on-screen order, so the form's first three shown EditTexts must remain
 * title, price and count. The tests cover a category without items, repeated taps on a leaf, a
 * listing that lands on my goods, and the refusals.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J16: selling an item, from a game's 我要卖 through its trade category to the sold tab of my goods. */
@RunWith(RobolectricTestRunner.class)
public class TradingOptionsActivity2Test extends AppTestSupport {

	private static void tap(Activity level, int row) {
		ListView list = (ListView) level.findViewById(R.id.trading_options_view_listview);
		// The row's view comes from the adapter rather than the list's children, so any row can be
		// tapped whether or not the list has laid it out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The next screen after tapping a row of a category level. */
	private static Intent choose(Activity level, int row) throws Exception {
		tap(level, row);
		return nextStarted(level);
	}

	/** The top category level of 仙剑奇缘, as 我要卖 opens it. */
	private Activity categories() throws Exception {
		logIn("demo");
		Activity items = start(GameItemActvity.class, new Intent().putExtra("gameId", 1).putExtra("title", "仙剑奇缘"));
		items.findViewById(R.id.llNbarRightArea).performClick();
		return start(TradingOptionsActivity2.class, nextStarted(items));
	}

	/** The sale form for 仙剑奇缘 > 账号 > 高级账号, loaded. */
	private Activity saleForm() throws Exception {
		Activity top = categories();
		Activity sub = start(TradingOptionsActivity2.class, choose(top, 1));
		assertTrue(texts(root(sub)).contains("仙剑奇缘  >  账号"));
		Intent form = choose(sub, 0);
		// The three ids are joined so one assert reports them all: goodsId 2, cId 121 and sgId 1.
		assertEquals("2/121/1", form.getStringExtra("goodsId") + "/" + form.getStringExtra("cId") + "/" + form.getStringExtra("sgId"));
		Activity sell = start(TransactionInfoActivity.class, form);
		waitFor(() -> texts(root(sell)).contains("确认发布"));
		return sell;
	}

	private static void fill(Activity sell, String title, String price, boolean agree) throws Exception {
		List<EditText> fields = shown(root(sell), EditText.class);
		fields.get(0).setText(title);
		fields.get(1).setText(price);
		fields.get(2).setText("1");
		shown(root(sell), CheckBox.class).get(0).setChecked(agree);
		click(sell, "确认发布");
	}

	@Test
	public void listsACategoryWithoutItemsAndTheOnesAfterIt() throws Exception {
		synchronized (backend) {
			// With items removed, the first top category leads straight to the form, carrying
			// goodsId 1 and cId 11.
			backend.data().getJSONArray("categories").getJSONObject(0).remove("items");
		}
		Activity top = categories();
		assertTrue(texts(root(top)).containsAll(Arrays.asList("游戏币", "账号")));
		Intent form = choose(top, 0);
		assertEquals("1/11", form.getStringExtra("goodsId") + "/" + form.getStringExtra("cId"));
	}

	@Test
	public void opensALeafCategoryEachTimeItIsTapped() throws Exception {
		// This test uses TradingOptionsActivity, not TradingOptionsActivity2, and passes the game
		// id under "ganmeId".
		Activity tree = start(TradingOptionsActivity.class, new Intent().putExtra("ganmeId", "1"));
		// After the tap on row 0, row 1 must open a screen with cId 27 on both taps, so a leaf
		// keeps working after its first use.
		tap(tree, 0);
		assertEquals("27", choose(tree, 1).getStringExtra("cId"));
		assertEquals("27", choose(tree, 1).getStringExtra("cId"));
	}

	@Test
	public void listsTheItemSoldInTheChosenCategory() throws Exception {
		Activity sell = saleForm();
		fill(sell, "90级账号", "120", true);
		Intent next = nextStarted(sell);
		// A flag of 1 matches the pager page that MyGoodsActivity opens on below.
		assertEquals(1, next.getIntExtra("flag", 0));
		JSONArray items = backend.data().getJSONArray("items");
		JSONObject item = items.getJSONObject(items.length() - 1);
		// The new item is the backend's last one: titled as entered, sold by user 1001, in game 1
		// and type 2.
		assertEquals("90级账号/1001/1/2", item.get("title") + "/" + item.get("sellerId") + "/" + item.get("gameId") + "/" + item.get("typeId"));
		Activity mine = start(MyGoodsActivity.class, next);
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.my_goods_view_pager)).getCurrentItem());
		waitFor(() -> texts(mine.findViewById(R.id.my_goods_view_pager)).contains("90级账号"));
		List<String> shown = texts(mine.findViewById(R.id.my_goods_view_pager));
		// The status is read two texts after the title in the pager's text order, so this depends
		// on the list row's layout.
		assertEquals("出售中", shown.get(shown.indexOf("90级账号") + 2));
	}

	@Test
	public void refusesASaleUnagreedOrBelowTheLeastPrice() throws Exception {
		Activity sell = saleForm();
		int items = backend.data().getJSONArray("items").length();
		fill(sell, "90级账号", "120", false);
		assertEquals("请先阅读并同意交易协议", ShadowToast.getTextOfLatestToast());
		fill(sell, "90级账号", "5", true);
		toast("价格不能低于10元");
		assertFalse(sell.isFinishing());
		// Neither refusal finishes the screen or adds an item, so the count taken before the
		// attempts is unchanged.
		assertEquals(items, backend.data().getJSONArray("items").length());
	}
}
