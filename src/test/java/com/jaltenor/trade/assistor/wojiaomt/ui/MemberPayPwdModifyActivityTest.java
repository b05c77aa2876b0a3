/*
 * Reaches the pay password screen the way a member does, from the member info row. It checks both
 * ways of setting the password: typing the current pay password, or typing back an SMS code of
 * type 77 sent to the bound phone. open picks the row label from whether the stored payPwd is
 * empty, so a test that clears payPwd must do so before calling open. Fields are found by their
 * hint text.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: changing the pay password with the old one, or setting it with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class MemberPayPwdModifyActivityTest extends AppTestSupport {

	/** The screen as the member data row opens it. */
	private Activity open() throws Exception {
		logIn("demo");
		Activity info = start(MemberInfoActivity.class, new Intent(app, MemberInfoActivity.class));
		// An empty payPwd shows the add label and any other value shows the modify label. The
		// intent that click starts is then launched as the screen.
		click(info, user("demo").getString("payPwd").isEmpty() ? "添加支付密码" : "修改支付密码");
		return start(MemberPayPwdModifyActivity.class, nextStarted(info));
	}

	private static void type(Activity screen, String hint, String text) throws Exception {
		((EditText) view(screen, hint)).setText(text);
	}

	@Test
	public void changesItWithTheOldOne() throws Exception {
		Activity screen = open();
		type(screen, "请输入原支付密码", "888888");
		type(screen, "请输入新支付密码", "7777");
		click(screen, "确认修改");
		toast("设置成功");
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("7777", user("demo").getString("payPwd"));
	}

	@Test
	public void setsItWithACodeToTheBoundPhone() throws Exception {
		set("demo", "payPwd", "");
		Activity screen = open();
		view(screen, "当前已绑定的手机：138*******0");
		click(screen, "获取验证码");
		// The code arrives asynchronously, so the test waits until the backend holds a type 77
		// code for this phone before typing it.
		waitFor(() -> backend.checkCode("13800138000", 77) != null);
		type(screen, "请输入短信验证码", backend.checkCode("13800138000", 77));
		type(screen, "请输入新支付密码", "5555");
		click(screen, "确认");
		toast("设置成功");
		assertEquals("5555", user("demo").getString("payPwd"));
	}

	@Test
	public void refusesAWrongOldPasswordOrCode() throws Exception {
		Activity screen = open();
		type(screen, "请输入原支付密码", "123456");
		type(screen, "请输入新支付密码", "7777");
		click(screen, "确认修改");
		toast("原支付密码不正确");
		click(screen, "密保手机");
		type(screen, "请输入短信验证码", "000000");
		((EditText) ((ViewGroup) view(screen, "请输入短信验证码").getParent()).getChildAt(3)).setText("5555");
		click(screen, "确认");
		toast("验证码错误");
		// Neither refusal may change the stored pay password from 888888.
		assertEquals("888888", user("demo").getString("payPwd"));
	}
}
