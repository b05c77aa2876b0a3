/*
 * Checks the member info rows built from each user's server state. open logs in and opens the
 * screen. Demo's pay password row passes on the masked phone and hasPayPwd. Newbie, without a
 * phone, sees binding and the login password but no pay password or ID upload row. Rows for data
 * already added start nothing, and setting demo's idCardPicStatus to 1 makes the upload row appear
 * and open the photo screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: the member data rows, built from the member's state on the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoActivityTest extends AppTestSupport {

	private Activity open(String username) throws Exception {
		logIn(username);
		return start(MemberInfoActivity.class, new Intent(app, MemberInfoActivity.class));
	}

	@Test
	public void opensThePayPasswordScreenWithTheMaskedPhone() throws Exception {
		Activity info = open("demo");
		click(info, "修改支付密码");
		Intent next = nextStarted(info);
		assertEquals(MemberPayPwdModifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("当前已绑定的手机：138*******0", next.getStringExtra("safeNum"));
		assertTrue(next.getBooleanExtra("hasPayPwd", false));
	}

	@Test
	public void withoutAPhoneOffersOnlyBindingAndTheLoginPassword() throws Exception {
		Activity info = open("newbie");
		click(info, "绑定手机");
		assertEquals(MemberBindNoPhoneActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		List<String> texts = texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("修改登录密码"));
		assertFalse(texts.toString(), texts.contains("添加支付密码") || texts.contains("身份证上传"));
	}

	@Test
	public void addedDataGivesRowsThatOpenNothingAndAnUnsentIdPhotoItsUploadRow() throws Exception {
		Activity info = open("secure");
		// Clicks each row that reports its data as added; none may start a screen, which is
		// checked once after all three.
		for (String done : Arrays.asList("姓名已添加", "身份证已添加", "身份证已上传")) {
			click(info, done);
		}
		assertNull(shadowOf(info).getNextStartedActivity());
		set("demo", "idCardPicStatus", 1);
		info = open("demo");
		click(info, "身份证上传");
		assertEquals(IdCardActivity.class.getName(), nextStarted(info).getComponent().getClassName());
	}
}
