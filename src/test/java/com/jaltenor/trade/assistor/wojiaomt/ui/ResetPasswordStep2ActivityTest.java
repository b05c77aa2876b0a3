/*
 * Drives the password reset end to end against the test backend. The login screen's
 * forgot-password link opens step 1, and the phone number entered there is passed to step 2. Step
 * 2 asks the backend for an SMS code, and submitting that code with a new password returns to
 * login, where the new password must work. The second test starts step 2 directly with a phoneNum
 * extra. It then checks each refusal in the order the screen meets them: an empty code, a password
 * that is too short, and finally a code the backend rejects, which leaves the stored password
 * untouched.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: a forgotten password is reset by an SMS code to the bound phone, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordStep2ActivityTest extends AppTestSupport {

	@Test
	public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
		Activity login = start(LoginActivity2.class, null);
		login.findViewById(R.id.tvForgetPw).performClick();
		Activity step1 = start(ResetPasswordStep1Activity.class, nextStarted(login));
		fill(step1, R.id.etResetPwPhone, "13800138000");
		step1.findViewById(R.id.btResetPwNext).performClick();
		Activity step2 = start(ResetPasswordStep2Activity.class, nextStarted(step1));
		// Step 2 echoes the phone number it received, which proves the number travelled in the
		// intent from step 1.
		assertTrue(texts(step2.getWindow().getDecorView()).contains("当前绑定的手机：13800138000"));
		step2.findViewById(R.id.btResetPwCkCode).performClick();
		// The code exists only once the request triggered by the tap has reached the backend, so
		// the test waits for it before reading it a second time to fill the field.
		waitFor(() -> backend.checkCode("13800138000", 80) != null);
		fill(step2, R.id.etResetPwCkCode, backend.checkCode("13800138000", 80));
		fill(step2, R.id.etResetPwNewInput, "newpass");
		step2.findViewById(R.id.btResetPwNewSumbit).performClick();
		login = start(LoginActivity2.class, nextStarted(step2));
		fill(login, R.id.etInput, "demo");
		fill(login, R.id.etLoginPwInput, "newpass");
		login.findViewById(R.id.login_confirm).performClick();
		// Reaching HomeActivity with "newpass" for user demo shows that the backend stored the new
		// password.
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(JaltenorApp.isLogin);
	}

	@Test
	public void refusesAMissingCodeAShortPasswordAndAWrongCode() throws Exception {
		Activity step2 = start(ResetPasswordStep2Activity.class,
				new Intent(app, ResetPasswordStep2Activity.class).putExtra("phoneNum", "13800138000"));
		fill(step2, R.id.etResetPwNewInput, "newpass");
		step2.findViewById(R.id.btResetPwNewSumbit).performClick();
		assertEquals("校验码不能为空", ShadowToast.getTextOfLatestToast());
		fill(step2, R.id.etResetPwCkCode, "000000");
		// The code field is filled first, so the empty-code check no longer fires. "abc" has three
		// characters, which fails the length rule the next toast states.
		fill(step2, R.id.etResetPwNewInput, "abc");
		step2.findViewById(R.id.btResetPwNewSumbit).performClick();
		assertEquals("新密码应超过4位", ShadowToast.getTextOfLatestToast());
		fill(step2, R.id.etResetPwNewInput, "newpass");
		step2.findViewById(R.id.btResetPwNewSumbit).performClick();
		// Unlike the two refusals above, this one depends on the backend's answer, because
		// "000000" is not the code it issued.
		toast("校验码错误");
		assertNull(shadowOf(step2).getNextStartedActivity());
		synchronized (backend) {
			// The seeded user's password is still 123456, so a rejected code never reaches the
			// password update.
			assertEquals("123456", backend.data().getJSONArray("users").getJSONObject(0).getString("password"));
		}
	}
}
