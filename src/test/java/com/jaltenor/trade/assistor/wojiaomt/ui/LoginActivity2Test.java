package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3: logging in with the user name and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test extends AppTestSupport {

	private Activity login(String name, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		((EditText) login.findViewById(R.id.etInput)).setText(name);
		((EditText) login.findViewById(R.id.etLoginPwInput)).setText(password);
		login.findViewById(R.id.login_confirm).performClick();
		return login;
	}

	@Test
	public void logsInAndGoesHome() throws Exception {
		Activity login = login("demo", "123456");
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		assertTrue(JaltenorApp.isLogin);
		assertEquals(prefs.getString("TOKEN", ""), JaltenorApp.token);
		assertTrue(JaltenorApp.token.length() > 0);
		assertEquals(1001, prefs.getLong("APPUID", -1));
		assertEquals("demo", prefs.getString("USERNAME", ""));
	}

	@Test
	public void refusesAWrongPasswordWithTheServersMessage() throws Exception {
		login("demo", "wrong");
		waitFor(() -> !ShadowToast.getTextOfLatestToast().startsWith("登录中"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(JaltenorApp.isLogin);
	}

	@Test
	public void asksForBothFields() throws Exception {
		login("demo", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast().trim());
	}
}
