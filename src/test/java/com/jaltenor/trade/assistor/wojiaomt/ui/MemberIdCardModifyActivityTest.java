/*
 * Sets demo's ID card number with a type 76 code sent to the bound phone. submit opens a fresh
 * screen, types the code and number, and confirms. Success goes to member info and stores the
 * number as typed, lowercase x included.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: adding the ID card number with an SMS code of type 76. */
@RunWith(RobolectricTestRunner.class)
public class MemberIdCardModifyActivityTest extends AppTestSupport {

	private Activity submit(String code, String idCard) {
		Activity screen = start(MemberIdCardModifyActivity.class, new Intent(app, MemberIdCardModifyActivity.class));
		fill(screen, R.id.etMemberIdCardCkCode, code);
		fill(screen, R.id.etMemberIdCard, idCard);
		screen.findViewById(R.id.btMemberIdCardEnter).performClick();
		return screen;
	}

	@Test
	public void addsTheNumberWithTheCode() throws Exception {
		logIn("demo");
		Activity screen = start(MemberIdCardModifyActivity.class, new Intent(app, MemberIdCardModifyActivity.class));
		screen.findViewById(R.id.btMemberIdCardCkCode).performClick();
		waitFor(() -> backend.checkCode("13800138000", 76) != null);
		screen = submit(backend.checkCode("13800138000", 76), "11010519900307123x");
		toast("设置成功");
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("11010519900307123x", user("demo").getString("idCardNo"));
	}

	@Test
	public void refusesNumbersOutsideTheFormatAndAWrongCode() throws Exception {
		logIn("demo");
		// The checks run in order: empty code, empty number, 17 characters, then an X not in last
		// place. Only after those is the code itself checked, so 123456 is refused only by the
		// server. The stored number stays empty throughout.
		String[][] cases = { { "", "110105199003071234", "验证码不能为空" }, { "123456", "", "身份证号不能为空" },
				{ "123456", "11010519900307123", "身份证号不能小于18位" }, { "123456", "1101051990030712X4", "身份证号不合法" },
				{ "123456", "110105199003071234", "验证码错误" } };
		for (String[] c : cases) {
			submit(c[0], c[1]);
			toast(c[2]);
		}
		assertEquals("", user("demo").getString("idCardNo"));
	}
}
