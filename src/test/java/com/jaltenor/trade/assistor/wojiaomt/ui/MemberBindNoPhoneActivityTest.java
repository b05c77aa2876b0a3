/*
 * Binds a phone for the newbie user, who has none. open types the number, the check-code button
 * asks the backend for a type 71 code, and submit types the code and confirms. A right code goes
 * to member info and stores the phone on the user. An empty number, a ten-digit one, an empty code
 * or a wrong one are each refused and leave the phone empty.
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

/** J26: binding a phone for a member without one, with an SMS code of type 71 to that phone. */
@RunWith(RobolectricTestRunner.class)
public class MemberBindNoPhoneActivityTest extends AppTestSupport {

	private Activity open(String phone) {
		Activity screen = start(MemberBindNoPhoneActivity.class, new Intent(app, MemberBindNoPhoneActivity.class));
		fill(screen, R.id.etNewBindPhoneInputNum, phone);
		return screen;
	}

	private static void submit(Activity screen, String code) {
		fill(screen, R.id.etNewBindPhoneinputCkCode, code);
		screen.findViewById(R.id.btNewBindSubmit).performClick();
	}

	@Test
	public void bindsThePhoneWithItsCode() throws Exception {
		logIn("newbie");
		Activity screen = open("13700001111");
		screen.findViewById(R.id.btNewBindphoneCkNum).performClick();
		waitFor(() -> backend.checkCode("13700001111", 71) != null);
		submit(screen, backend.checkCode("13700001111", 71));
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("13700001111", user("newbie").getString("phoneNum"));
	}

	@Test
	public void refusesAShortPhoneAndAMissingOrWrongCode() throws Exception {
		logIn("newbie");
		// Each case opens a fresh screen, types the number and asks for a code; 1370000111 has ten
		// digits, one short.
		String[][] cases = { { "", "手机号码不能为空" }, { "1370000111", "手机号码位数不正确" } };
		for (String[] c : cases) {
			open(c[0]).findViewById(R.id.btNewBindphoneCkNum).performClick();
			toast(c[1]);
		}
		Activity screen = open("13700001111");
		screen.findViewById(R.id.btNewBindphoneCkNum).performClick();
		waitFor(() -> backend.checkCode("13700001111", 71) != null);
		submit(screen, "");
		toast("验证码不能为空");
		// Picks a code that differs from the stored one: 000000, or 111111 when 000000 happens to
		// be the real code.
		submit(screen, "000000".equals(backend.checkCode("13700001111", 71)) ? "111111" : "000000");
		toast("验证码错误");
		assertEquals("", user("newbie").getString("phoneNum"));
	}
}
