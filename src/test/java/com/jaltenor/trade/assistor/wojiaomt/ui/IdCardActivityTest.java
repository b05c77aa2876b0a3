/*
 * Drives the ID card photo screen end to end for the logged-in demo user. An upload tapped before
 * any photo is refused. A tap on the image opens a chooser whose camera entry starts an image
 * capture, and the test answers that capture with a small bitmap before uploading again. Success
 * leads to the member info screen and leaves the server's idCardPicStatus for demo at 2.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The ID card photo: taken with the camera and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class IdCardActivityTest extends AppTestSupport {

	@Test
	public void uploadsTheCamerasPhoto() throws Exception {
		logIn("demo");
		Activity screen = start(IdCardActivity.class, new Intent(app, IdCardActivity.class));
		// Upload is tapped with no photo chosen yet, so the screen must answer with its
		// choose-a-photo prompt instead of sending anything.
		screen.findViewById(R.id.btIdCardUpload).performClick();
		toast("请先选择身份证照片");
		screen.findViewById(R.id.ivIdCard).performClick();
		click(dialog(), "拍照");
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
		// The photo goes back under the "data" extra of a RESULT_OK reply to the very capture
		// intent, the way a camera returns a thumbnail; any small ARGB_8888 bitmap serves, hence
		// 40 by 25.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(JaltenorApp.isLogin);
		screen.findViewById(R.id.btIdCardUpload).performClick();
		toast("上传成功");
		assertEquals(MemberInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(2, user("demo").getInt("idCardPicStatus"));
	}
}
