/*
 * Logging in as "secure" leads to BindDeviceActivity instead of home, because the device is not
 * yet known for that user. bindDevice drives that login, asks for an SMS code, and waits until the
 * backend has issued a code for the bound number. The tests read the issued code straight from the
 * backend, so they don't depend on how it is generated. A correct code logs the user in, stores
 * the token, opens home, and adds this device's IMEI to the user's devices. A wrong code leaves
 * the user logged out.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: a login on an unknown device is verified by an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest extends AppTestSupport {

	/** The verification screen that logging in as secure opens. */
	private Activity bindDevice() throws Exception {
		Activity login = start(LoginActivity2.class, null);
		((EditText) login.findViewById(R.id.etInput)).setText("secure");
		((EditText) login.findViewById(R.id.etLoginPwInput)).setText("654321");
		login.findViewById(R.id.login_confirm).performClick();
		Intent next = nextStarted(login);
		assertEquals(BindDeviceActivity.class.getName(), next.getComponent().getClassName());
		Activity bind = start(BindDeviceActivity.class, next);
		bind.findViewById(R.id.tv_BD_getCkNum).performClick();
		waitFor(() -> backend.checkCode("13912345678", 73) != null);
		return bind;
	}

	private void submit(Activity bind, String code) {
		((EditText) bind.findViewById(R.id.et_BD_inputCkCode)).setText(code);
		bind.findViewById(R.id.bt_BD_Submit).performClick();
	}

	@Test
	public void verifiesTheDeviceAndLogsIn() throws Exception {
		Activity bind = bindDevice();
		// The phone number is shown masked, keeping only its first three and last digits.
		assertTrue(texts(bind.getWindow().getDecorView()).contains("新设备登录需短信验证，验证码将发送至  139*******8"));
		submit(bind, backend.checkCode("13912345678", 73));
		assertEquals(HomeActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
		assertTrue(JaltenorApp.isLogin);
		// The token held in memory must equal the one persisted under "TOKEN".
		assertEquals(PreferenceUtil.getInstance(app).getString("TOKEN", ""), JaltenorApp.token);
		// The read holds the backend's monitor, so it cannot interleave with other code that
		// synchronizes on the same object.
		synchronized (backend) {
			assertTrue(backend.data().getJSONArray("users").getJSONObject(1).getJSONArray("devices").toString()
					.contains(JaltenorApp.get().getImei()));
		}
	}

	@Test
	public void refusesAWrongCode() throws Exception {
		Activity bind = bindDevice();
		// Always submits a code that differs from the issued one: "111111" if the issued code
		// happens to be "000000", otherwise "000000".
		submit(bind, "000000".equals(backend.checkCode("13912345678", 73)) ? "111111" : "000000");
		toast("校验码无效");
		assertFalse(JaltenorApp.isLogin);
	}
}
