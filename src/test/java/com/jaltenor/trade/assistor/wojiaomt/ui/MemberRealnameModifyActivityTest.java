/*
 * Tests the real name screen, which needs an SMS code of type 75 sent to the bound phone. submit
 * opens a fresh screen, fills in the code and the name, and taps enter. The success test first
 * opens a screen with the masked phone passed as safeNum and requests the code there. It then
 * submits on a new screen, with the code read from the backend. The refusal test tries an empty
 * code, an empty name and a wrong code, and checks that realname stays empty.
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

/** J24: adding the real name with an SMS code of type 75. */
@RunWith(RobolectricTestRunner.class)
public class MemberRealnameModifyActivityTest extends AppTestSupport {

	private Activity submit(String code, String name) {
		Activity screen = start(MemberRealnameModifyActivity.class, new Intent(app, MemberRealnameModifyActivity.class));
		fill(screen, R.id.etMemberRealnameCkCode, code);
		fill(screen, R.id.etMemberRealname, name);
		screen.findViewById(R.id.btMemberRealnameEnter).performClick();
		return screen;
	}

	@Test
	public void addsTheNameWithTheCode() throws Exception {
		logIn("demo");
		Activity screen = start(MemberRealnameModifyActivity.class,
				new Intent(app, MemberRealnameModifyActivity.class).putExtra("safeNum", "当前已绑定的手机：138*******0"));
		view(screen, "当前已绑定的手机：138*******0");
		screen.findViewById(R.id.btMemberRealnameCkCode).performClick();
		waitFor(() -> backend.checkCode("13800138000", 75) != null);
		// The code requested on the first screen is accepted on a second instance, so it is held
		// by the backend, not by the activity.
		screen = submit(backend.checkCode("13800138000", 75), "张三");
		toast("设置成功");
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("张三", user("demo").getString("realname"));
	}

	@Test
	public void asksForTheCodeAndTheNameAndRefusesAWrongCode() throws Exception {
		logIn("demo");
		String[][] cases = { { "", "张三", "验证码不能为空" }, { "123456", "", "姓名不能为空" }, { "123456", "张三", "验证码错误" } };
		for (String[] c : cases) {
			submit(c[0], c[1]);
			toast(c[2]);
		}
		assertEquals("", user("demo").getString("realname"));
	}
}
