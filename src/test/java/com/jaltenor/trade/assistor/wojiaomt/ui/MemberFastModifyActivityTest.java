/*
 * Covers the home shortcuts that first check member data. shortcut logs in, opens home, taps a
 * bottom button and returns what it started. When demo's pay password is blanked on the server,
 * the phone top-up shortcut leads to a completion screen. That screen needs a type 77 code sent to
 * the bound phone and a new pay password of at least four digits, then opens the card sale screen
 * with flag 0 and fromHome set. With the data complete the shortcut opens its target directly, and
 * a member without a phone is sent to phone binding.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28: a home shortcut asks for the member data its action needs before its screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MemberFastModifyActivityTest extends AppTestSupport {

	/** Logs the user in as the login screen would, and answers what the home shortcut starts. */
	private Intent shortcut(String user, int button) throws Exception {
		logIn(user);
		Activity home = start(HomeActivity.class, null);
		home.findViewById(button).performClick();
		return nextStarted(home);
	}

	@Test
	public void completesThePayPasswordThenOpensThePhoneTopUp() throws Exception {
		synchronized (backend) {
			// Blanking the first user's payPwd is what makes the shortcut ask for the pay
			// password.
			backend.data().getJSONArray("users").getJSONObject(0).put("payPwd", "");
		}
		Intent next = shortcut("demo", R.id.home_view_bottom_prepaid_recharge);
		Activity modify = start(MemberFastModifyActivity.class, next);
		// The screen fills in its prompt after loading, so the test waits for it before reading
		// the masked phone.
		waitFor(() -> texts(modify.getWindow().getDecorView()).contains("为了您的账号安全，话费直充需要完善下述资料"));
		List<String> texts = texts(modify.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("当前已绑定的手机：138*******0"));
		modify.findViewById(R.id.btNoPhoneInputCkCode).performClick();
		waitFor(() -> backend.checkCode("13800138000", 77) != null);
		fill(modify, R.id.etBindPhoneInputCkCode, backend.checkCode("13800138000", 77));
		fill(modify, R.id.etPayPw, "2468");
		modify.findViewById(R.id.btFastModify).performClick();
		next = nextStarted(modify);
		assertEquals(CardSellActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("flag", -1));
		assertTrue(next.getBooleanExtra("fromHome", false));
		synchronized (backend) {
			assertEquals("2468", backend.data().getJSONArray("users").getJSONObject(0).getString("payPwd"));
		}
	}

	@Test
	public void opensTheTargetWhenTheDataIsCompleteAndThePhoneBindingWithoutAPhone() throws Exception {
		assertEquals(CardSellActivity.class.getName(), shortcut("demo", R.id.home_view_bottom_prepaid_recharge).getComponent().getClassName());
		assertEquals(MemberBindNoPhoneActivity.class.getName(),
				shortcut("newbie", R.id.home_view_bottom_account_recharge).getComponent().getClassName());
	}

	@Test
	public void refusesAMissingCodeAShortPayPasswordAndAWrongCode() throws Exception {
		synchronized (backend) {
			backend.data().getJSONArray("users").getJSONObject(0).put("payPwd", "");
		}
		Activity modify = Robolectric.buildActivity(MemberFastModifyActivity.class, shortcut("demo", R.id.home_view_bottom_prepaid_recharge))
				.setup().get();
		// The test waits until the pay password area is shown before submitting, so the refusals
		// below come from the full form.
		waitFor(() -> modify.findViewById(R.id.rlPayPwArea).isShown());
		modify.findViewById(R.id.btFastModify).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		fill(modify, R.id.etBindPhoneInputCkCode, "000000");
		// With a code typed, a three-digit password is the next refusal. With four digits the form
		// reaches the server, which rejects 000000 as the code and starts nothing.
		fill(modify, R.id.etPayPw, "246");
		modify.findViewById(R.id.btFastModify).performClick();
		assertEquals("支付密码不能小于4位", ShadowToast.getTextOfLatestToast());
		fill(modify, R.id.etPayPw, "2468");
		modify.findViewById(R.id.btFastModify).performClick();
		toast("验证码错误");
		assertNull(shadowOf(modify).getNextStartedActivity());
	}
}
