/*
 * Checks the login password change screen against the test backend, logged in as demo. change
 * opens a fresh screen, fills the old and new password fields and taps submit. The first test
 * proves a change by logging in again with the new password. The second walks a table of refusals
 * and checks that the stored password stays 123456.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: changing the login password. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginPwdModifyActivityTest extends AppTestSupport {

	/**
	 * Each call starts a new activity instance, so fields typed for one case never carry into the
	 * next.
	 */
	private Activity change(String oldPwd, String newPwd) throws Exception {
		Activity screen = start(MemberLoginPwdModifyActivity.class, new Intent(app, MemberLoginPwdModifyActivity.class));
		fill(screen, R.id.etUpDataOldPwInput, oldPwd);
		fill(screen, R.id.etUpDataLoginPwNewInput, newPwd);
		screen.findViewById(R.id.UpDataLoginPwNewSumbit).performClick();
		return screen;
	}

	@Test
	public void theNewPasswordLogsIn() throws Exception {
		logIn("demo");
		Activity screen = change("123456", "abcd1234");
		toast("设置成功");
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Clearing the flag means the assertTrue at the end passes only if the new login sets it
		// again.
		JaltenorApp.isLogin = false;
		Activity login = start(LoginActivity2.class, new Intent(app, LoginActivity2.class));
		fill(login, R.id.etInput, "demo");
		fill(login, R.id.etLoginPwInput, "abcd1234");
		login.findViewById(R.id.login_confirm).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(JaltenorApp.isLogin);
	}

	@Test
	public void refusesEmptyOrShortPasswordsAndAWrongOldOne() throws Exception {
		logIn("demo");
		// Each row holds the old password, the new password and the toast expected. 654321 is long
		// enough, so only the comparison with the stored 123456 can refuse it.
		String[][] cases = { { "", "abcd", "旧密码不允许为空" }, { "123", "abcd", "密码位数不能小于4位" },
				{ "123456", "", "新密码不允许为空" }, { "123456", "abc", "密码位数不能小于4位" }, { "654321", "abcd", "旧密码不正确" } };
		for (String[] c : cases) {
			change(c[0], c[1]);
			toast(c[2]);
		}
		assertEquals("123456", user("demo").getString("password"));
	}
}
