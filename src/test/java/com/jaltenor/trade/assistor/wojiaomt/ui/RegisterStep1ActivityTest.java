/*
 * Tests registering from the login screen's register link. register fills the name, password and
 * phone on the screen that link starts, then submits. A new name goes straight to home, logged in;
 * the app's token must equal the one saved in preferences and its uid the new backend record's id.
 * A taken name shows a toast and leaves the member logged out.
 */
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: registering from the login screen logs the new user in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterStep1ActivityTest extends AppTestSupport {

	/** The register screen that the login screen opens, submitted with these fields. */
	private Activity register(String name, String password, String phone) throws Exception {
		Activity login = start(LoginActivity2.class, null);
		login.findViewById(R.id.login_register).performClick();
		Activity register = start(RegisterStep1Activity.class, nextStarted(login));
		((EditText) register.findViewById(R.id.etRegisterName)).setText(name);
		((EditText) register.findViewById(R.id.etRegisterPw)).setText(password);
		((EditText) register.findViewById(R.id.etRegisterPhone)).setText(phone);
		register.findViewById(R.id.btRegisterSubmit).performClick();
		return register;
	}

	@Test
	public void registersAndLogsIn() throws Exception {
		Activity register = register("player", "abcd", "13700001111");
		assertEquals(HomeActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		assertTrue(JaltenorApp.isLogin);
		assertEquals(PreferenceUtil.getInstance(app).getString("TOKEN", ""), JaltenorApp.token);
		synchronized (backend) {
			// Index 3 is the new user, added after the three seeded ones.
			JSONObject user = backend.data().getJSONArray("users").getJSONObject(3);
			assertEquals("player/abcd/13700001111", user.getString("username") + "/" + user.getString("password") + "/" + user.getString("phoneNum"));
			assertEquals(user.getInt("id"), JaltenorApp.get().uid);
		}
	}

	@Test
	public void refusesATakenName() throws Exception {
		// demo is one of the seeded users, so the name is refused.
		register("demo", "abcd", "");
		toast("用户名已存在");
		assertFalse(JaltenorApp.isLogin);
	}
}
