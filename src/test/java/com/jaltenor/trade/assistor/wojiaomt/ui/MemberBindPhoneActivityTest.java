package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: the bound phone, and rebinding it to a new number. */
@RunWith(RobolectricTestRunner.class)
public class MemberBindPhoneActivityTest extends AppTestSupport {

	@Test
	public void showsTheMaskedPhoneAndRebindsIt() throws Exception {
		logIn("demo");
		Activity screen = start(MemberBindPhoneActivity.class, new Intent(app, MemberBindPhoneActivity.class));
		view(screen, "当前已绑定的手机：138*******0，如您更换了号码请：");
		click(screen, "换绑手机");
		Activity rebind = start(MemberBindPhoneUpDataActivity.class, nextStarted(screen));
		fill(rebind, R.id.etNewBindPhoneInputNum, "13700001111");
		rebind.findViewById(R.id.btNewBindphoneCkNum).performClick();
		waitFor(() -> backend.checkCode("13700001111", 71) != null);
		fill(rebind, R.id.etNewBindPhoneinputCkCode, backend.checkCode("13700001111", 71));
		rebind.findViewById(R.id.btNewBindSubmit).performClick();
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(rebind).getComponent().getClassName());
		assertEquals("13700001111", user("demo").getString("phoneNum"));
	}

	@Test
	public void withoutAPhoneOffersBinding() throws Exception {
		logIn("newbie");
		Activity screen = start(MemberBindPhoneActivity.class, new Intent(app, MemberBindPhoneActivity.class));
		view(screen, "当前没有绑定手机");
		click(screen, "绑定");
		assertEquals(MemberBindNoPhoneActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
