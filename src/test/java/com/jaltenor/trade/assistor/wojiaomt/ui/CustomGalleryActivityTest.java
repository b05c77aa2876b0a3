/*
 * Picks device pictures in CustomGalleryActivity and uploads them as screenshots of item 503.
 * Pictures answers the MediaStore query with two small JPEGs written to the cache directory, so
 * the grid has real files to decode and upload; gallery registers it before starting the activity.
 * The first test goes from the item page's upload button to a finished gallery, then checks that
 * the backend stored one snapshot URL on the local host. The second starts with room for a single
 * picture and checks that a second pick is refused while the count stays at 上传(1).
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Uploading screenshots of an own item from the pictures on the device. */
@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest extends AppTestSupport {

	/** The device's pictures, as MediaStore lists them: two JPEG files. */
	public static class Pictures extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever projection is asked for, the cursor always has just the DATA column,
			// holding absolute file paths.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < 2; i++) {
				// The files 0.jpg and 1.jpg are rewritten on every query, so repeated queries list
				// the same two paths.
				File f = new File(getContext().getCacheDir(), i + ".jpg");
				try (FileOutputStream out = new FileOutputStream(f)) {
					Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (Exception e) {
					// A failed write aborts the query rather than listing a file that may be
					// missing or broken.
					throw new IllegalStateException(e);
				}
				c.addRow(new Object[] { f.getPath() });
			}
			return c;
		}
	}

	private Activity gallery(Intent intent) {
		provide(MediaStore.AUTHORITY, Pictures.class);
		return start(CustomGalleryActivity.class, intent);
	}

	private static void pick(Activity gallery, int position) {
		GridView grid = shown(root(gallery), GridView.class).get(0);
		// The cell view comes from the adapter rather than the grid's children. The position is
		// also passed as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void uploadsAPictureAsAScreenshotOfTheOwnItem() throws Exception {
		logIn("demo");
		Activity detail = start(GameItemDetailActvity.class, new Intent().putExtra("gameId", "503"));
		waitFor(() -> detail.findViewById(R.id.btnUploadImage) != null);
		detail.findViewById(R.id.btnUploadImage).performClick();
		Activity gallery = gallery(nextStarted(detail));
		pick(gallery, 1);
		assertEquals("上传(1)", ((TextView) gallery.findViewById(R.id.tvNbarRightAreaTitle)).getText().toString());
		gallery.findViewById(R.id.llNbarRightArea).performClick();
		// The gallery finishes once the upload has completed.
		waitFor(gallery::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Item 503 is the third entry, items[2], in the backend data, and it starts with no
		// snapshots.
		JSONArray shots = backend.data().getJSONArray("items").getJSONObject(2).getJSONArray("snapshots");
		assertEquals(1, shots.length());
		assertTrue(shots.getString(0).startsWith("http://127.0.0.1:"));
	}

	@Test
	public void refusesMorePicturesThanTheItemHasRoomFor() throws Exception {
		Activity gallery = gallery(new Intent().putExtra("id", "503").putExtra("imageNum", 1));
		pick(gallery, 0);
		pick(gallery, 1);
		// imageNum 1 allows one picture, so the second pick only shows the limit toast and the
		// count does not rise.
		assertEquals("您最多还可以上传1张截图", ShadowToast.getTextOfLatestToast());
		assertEquals("上传(1)", ((TextView) gallery.findViewById(R.id.tvNbarRightAreaTitle)).getText().toString());
	}
}
