/*
 * Checks that the profile screen shows demo's stored data, with the address parts joined without
 * separators, and that the mailing address row opens the address screen. The address is stored
 * before logIn, so the data shown includes it.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal data, and the entry to the mailing address. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestSupport {

	@Test
	public void showsTheMembersDataAndOpensTheAddress() throws Exception {
		set("demo", "address", new JSONObject().put("province", "广东省").put("city", "深圳市").put("district", "南山区")
				.put("street", "科技路1号"));
		logIn("demo");
		Activity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class));
		view(profile, "广东省深圳市南山区科技路1号");
		List<String> texts = texts(profile.getWindow().getDecorView());
		// The other values come from demo's seeded record on the backend.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "13800138000", "demo@example.com", "未上传")));
		click(profile, "邮寄地址");
		assertEquals(AddressActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
	}
}
