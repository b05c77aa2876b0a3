/*
 * Lists every image in the device's media store, newest first, in a three-column grid, and lets
 * the user tick up to mImageNum of them. Taps keep mSelected in tap order and update both the
 * isSeleted flag and the upload count in the title bar. The upload button calls upload, which
 * sends the head of mSelected and, on success, drops it, lowers mImageNum and calls itself again.
 * Each request therefore starts only after the one before has answered, in the order the pictures
 * were chosen. When mSelected runs empty the run is over, so upload reports success and closes.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CustomGallery;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks up to imageNum pictures of the device (extra int) and uploads them, one request each, as
 * screenshots of the seller's item (extra id).
 */
public class CustomGalleryActivity extends BaseActivity {

	/** Longest side of an uploaded picture, in pixels. */
	private static final int MAX_SIDE = 1024;
	private Context mContext;
	private String mItemId;
	/**
	 * How many more pictures may be chosen. It starts at the imageNum extra, which is 0 when the
	 * extra is absent, so no picture can then be chosen, and it drops by one per upload.
	 */
	private int mImageNum;
	private List<CustomGallery> mImages = new ArrayList<CustomGallery>();
	/**
	 * The chosen entries in tap order; each also has isSeleted true, and the flag and this list
	 * are always changed together.
	 */
	private List<CustomGallery> mSelected = new ArrayList<CustomGallery>();
	private BaseAdapter mAdapter;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mItemId = getIntent().getStringExtra("id");
		mImageNum = getIntent().getIntExtra("imageNum", 0);
		// Only the file path column is read. A null cursor leaves mImages empty, and the toast
		// below then reports it.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				CustomGallery image = new CustomGallery();
				image.sdcardPath = c.getString(0);
				mImages.add(image);
			}
			c.close();
		}
		// Each cell is a square one third of the screen width, matching the three columns.
		final int size = JaltenorApp.SCREEN_WIDTH / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public Object getItem(int position) {
				return mImages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps its size and padding, so only a new cell sets them;
				// picture, frame and alpha are set on every call because the cell may have shown
				// another entry.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(mContext);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
					int pad = ZoomUtil.getIntForScalX(4);
					iv.setPadding(pad, pad, pad, pad);
				}
				CustomGallery image = mImages.get(position);
				DetailBinderFactory.bindIconNoRoundCorner(iv, "file://" + image.sdcardPath, null);
				// a chosen picture is dimmed on an orange frame
				iv.setBackgroundColor(image.isSeleted ? 0xFFFF8800 : 0);
				iv.setAlpha(image.isSeleted ? 0.6f : 1f);
				return iv;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery image = mImages.get(position);
				// The limit is checked only when adding, so an entry already chosen can always be
				// untoggled. Example: mImageNum 3 with 3 chosen, so a fourth tap shows the toast,
				// while tapping a chosen one frees a place.
				if (!image.isSeleted && mSelected.size() >= mImageNum) {
					Toast.makeText(mContext, "您最多还可以上传" + mImageNum + "张截图", Toast.LENGTH_SHORT).show();
					return;
				}
				image.isSeleted = !image.isSeleted;
				if (image.isSeleted) {
					mSelected.add(image);
				} else {
					mSelected.remove(image);
				}
				mAdapter.notifyDataSetChanged();
				// The title count must follow every toggle, since it is the only sign of how many
				// will be sent.
				getNavigationBarWidget().setRightTitleText("上传(" + mSelected.size() + ")");
			}
		});
		if (mImages.isEmpty()) {
			Toast.makeText(mContext, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
		return grid;
	}

	/**
	 * Uploads the chosen pictures one after the other, then closes; each one uploaded leaves the
	 * choice, so that after a failure another tap goes on with the rest.
	 */
	private void upload() {
		// The button refuses an empty choice, so this branch is reached only after the last
		// picture has gone up.
		if (mSelected.isEmpty()) {
			Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Always the head of the list. It is removed only on success, so after a failure the same
		// picture is first again on the next tap.
		String snapshot = encode(mSelected.get(0).sdcardPath);
		// An unreadable picture stops the run here, sends nothing and stays chosen.
		if (snapshot == null) {
			Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		p.put("snapshot", snapshot);
		DetailModelUtil.getData(UriHelper.getUploadSnapshotUri(mItemId), p, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					// remove(0) hands back the sent entry, so its flag is cleared in the same
					// step. Lowering mImageNum keeps the remaining allowance right, e.g. 5 allowed
					// with 2 sent leaves 3 to choose.
					mSelected.remove(0).isSeleted = false;
					mImageNum--;
					mAdapter.notifyDataSetChanged();
					// The next request starts from inside this callback, so uploads never overlap.
					upload();
				} else {
					Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "上传失败" : resultMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				// super runs its own error handling first; the choice is left untouched, so the
				// next tap retries the same head.
				super.onError(throwable);
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The picture as Base64 JPEG, scaled down by powers of two to at most MAX_SIDE; null if unreadable. */
	private static String encode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels, so the sample can be
		// chosen before the full decode.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The sample doubles until the longer side fits. Example: 4000×3000 gives 4000, then 2000,
		// then 1000 ≤ 1024, so the sample is 4 and the decode is about 1000×750.
		while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		// A null here is the only failure signal the method checks.
		Bitmap bitmap = BitmapFactory.decodeFile(path, o);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80. The bitmap is recycled as soon as its bytes are in the stream, since
		// only the bytes are needed from then on.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		// NO_WRAP gives one line with no line breaks, which is what goes into the snapshot form
		// field.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setRightTextStyle("选择截图", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "上传(" + mSelected.size() + ")", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked here so that upload's empty branch can only mean the run is finished.
				if (mSelected.isEmpty()) {
					Toast.makeText(mContext, "请选择要上传的截图", Toast.LENGTH_SHORT).show();
				} else {
					upload();
				}
			}
		});
	}
}
