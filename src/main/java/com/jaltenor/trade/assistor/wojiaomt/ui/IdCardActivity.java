/*
 * Lets the member choose an ID card photo and upload it. Tapping the image opens a dialog that
 * offers camera or album. onActivityResult stores the chosen bitmap in mBitmap and shows it, and
 * upload() compresses mBitmap and posts it with the token. Back and a successful upload both lead
 * to MemberInfoActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.SelectIdCardLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 身份证上传: a photo of the ID card, taken with the camera or picked from the album, is posted as
 * Base64 JPEG text; after the upload the member data screen shows it as uploaded.
 */
public class IdCardActivity extends BaseActivity {
	/**
	 * Tell onActivityResult which source answered: the camera reply carries a bitmap, the album
	 * reply a content URI.
	 */
	private static final int REQUEST_CAMERA = 1, REQUEST_ALBUM = 2;
	private Context mContext;
	private ImageView mIvIdCard;
	/**
	 * The last image read successfully; a failed read keeps the previous one, and upload() refuses
	 * while this is null.
	 */
	private Bitmap mBitmap;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		View rootView = View.inflate(mContext, R.layout.id_card_activity, null);
		mIvIdCard = (ImageView) rootView.findViewById(R.id.ivIdCard);
		mIvIdCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showSelectIdCardLayoutDialog(new SelectIdCardLayout(mContext), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chooser dialog is closed before the other app starts.
						DialogHelper.dissmisslogoutConfirmDialog();
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dissmisslogoutConfirmDialog();
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
					}
				});
			}
		});
		rootView.findViewById(R.id.btIdCardUpload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		return rootView;
	}

	/** Not passed on: BaseActivity takes RESULT_OK for a forced logout. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a reply without data leaves the current image unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// the camera gives only its small preview picture when no output file is named
			Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data") : decode(data.getData());
			if (bitmap != null) {
				mBitmap = bitmap;
				mIvIdCard.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** The picked image, scaled down by a power of two to about 1024 pixels on its long side. */
	private Bitmap decode(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Example: 4000x3000 gives 4000/1024 = 3, and highestOneBit turns that into 2, so
		// 2000x1500 is decoded; 800x600 gives 0, which is raised to 1, so that image is read at
		// full size.
		options.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024));
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	private void upload() {
		if (mBitmap == null) {
			Toast.makeText(mContext, "请先选择身份证照片", Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 of 100; NO_WRAP on the next line keeps the Base64 text on one line for the
		// form field.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("pic", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		DetailModelUtil.getData(UriHelper.getUploadIdCardUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
					// onBackPressed opens MemberInfoActivity, and finish then closes this screen.
					onBackPressed();
					finish();
				} else {
					Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "上传失败" : resultMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("身份证上传", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back opens MemberInfoActivity instead of the default behaviour; only a successful upload
		// also finishes this screen.
		startActivity(new Intent(mContext, MemberInfoActivity.class));
	}
}
