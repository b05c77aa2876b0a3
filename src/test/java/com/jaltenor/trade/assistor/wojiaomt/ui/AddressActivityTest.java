/*
 * Works the address form as demo against the backend: add, then reload and change a field, then
 * delete. After each step it checks the toast, the screen started and the user's row on the
 * server. A second test breaks one field at a time and expects the matching error toast with
 * nothing saved. FIELDS and ADDRESS are parallel: the i-th value goes into the i-th input.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: the mailing address, added, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest extends AppTestSupport {
	private static final int[] FIELDS = { R.id.et_A_name, R.id.et_A_province, R.id.et_A_city, R.id.et_A_county,
			R.id.et_A_street, R.id.et_A_post, R.id.et_A_phone };
	private static final String[] ADDRESS = { "张三", "广东省", "深圳市", "南山区", "科技路1号", "518000", "13800138000" };

	/** The screen once it has loaded the address; button is the one it shows. */
	private Activity open(String button) throws Exception {
		Activity screen = start(AddressActivity.class, new Intent(app, AddressActivity.class));
		// The label that appears shows which state loaded: 添加 when the user has no address, 删除
		// once one exists.
		view(screen, button);
		return screen;
	}

	private static void fillIn(Activity screen, String... values) {
		// values needs at least as many entries as FIELDS.
		for (int i = 0; i < FIELDS.length; i++) {
			fill(screen, FIELDS[i], values[i]);
		}
	}

	@Test
	public void addsChangesAndDeletesTheAddress() throws Exception {
		logIn("demo");
		Activity screen = open("添加");
		fillIn(screen, ADDRESS);
		click(screen, "添加");
		toast("保存成功");
		assertEquals(ProfileActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

		screen = open("删除");
		assertEquals("科技路1号", ((EditText) screen.findViewById(R.id.et_A_street)).getText().toString());
		fill(screen, R.id.et_A_street, "科技路2号");
		click(screen, "保存");
		toast("保存成功");
		assertEquals("科技路2号", user("demo").getJSONObject("address").getString("street"));

		click(open("删除"), "删除");
		toast("删除成功");
		assertFalse(user("demo").has("address"));
	}

	@Test
	public void refusesFieldsOutsideTheirLimits() throws Exception {
		logIn("demo");
		Activity screen = open("添加");
		// Each case gives the index into FIELDS, the value put there and the toast expected. 科技路
		// has three characters, so 17 repeats give 51, one over the limit of 50.
		String[][] cases = { { "0", "张", "姓名2-5个字" }, { "4", "科技路".repeat(17), "街道50字以内" },
				{ "5", "51800", "请输入6位邮编" }, { "6", "", "请输入手机号" } };
		for (String[] c : cases) {
			// The clone makes each case break only its own field on top of a valid address.
			String[] values = ADDRESS.clone();
			values[Integer.parseInt(c[0])] = c[1];
			// The same screen is refilled each round, and every field is rewritten, so the
			// previous case's bad value is gone.
			fillIn(screen, values);
			click(screen, "添加");
			toast(c[2]);
		}
		assertFalse(user("demo").has("address"));
	}
}
