/*
 * Shows what the bound-phone screen offers. For demo it shows the phone masked to its first three
 * digits and last one, with a link to rebind. For newbie, who has no phone, it shows a link to
 * bind one. The screen each link starts is checked.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: the bound phone, and the way to rebind it or to bind one. */
@RunWith(RobolectricTestRunner.class)
public class MemberBindPhoneActivityTest extends AppTestSupport {

	@Test
	public void showsTheMaskedPhoneAndOffersRebinding() throws Exception {
		logIn("demo");
		Activity screen = start(MemberBindPhoneActivity.class, new Intent(app, MemberBindPhoneActivity.class));
		view(screen, "当前已绑定的手机：138*******0，如您更换了号码请：");
		click(screen, "换绑手机");
		assertEquals(MemberBindPhoneUpDataActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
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
