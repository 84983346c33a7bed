/*
 * Decodes the image passed in the "info" Uri extra, shrinks it by powers of two until it fits
 * within 1440x2560, then scales it so its shorter side equals the screen width. If EXIF marks the
 * image as rotated 90 degrees, it is turned before being given to the ClipImageLayout. saveCrop
 * takes the clipped bitmap, posts it with a new cache-file path to the handler, and starts the
 * sticker screen with that path. A broadcast receiver for "close_img_edit_love_love" is registered
 * once decoding succeeds.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.lovelove.img.ClipImageLayout;

public class LoveLoveCropImageActivity extends BaseActivity {

	private CloseReceiver closeReceiver;
	private String tag = "-----LoveLoveCropImageActivity";
	public Boolean editDone = false;
	private Uri sourceUri;
	private final Handler handler = new Handler();
	private int sampleSize = 1;
	TextView crop11View, crop916View;
	ClipImageLayout clipLayout;
	private ContentResolver resolver;
	private Bitmap bitmap;
	private String sourcePath;
	private int sourceHeight;
	private int sourceWidth;

	/**
	 * "file" Uris give their path directly. Any other scheme is resolved through the content
	 * resolver.
	 */
	private String getFilePath(Uri uri) {
		String filePath = null;
		if (uri.getScheme().equals("file")) {
			filePath = uri.getPath();
		} else {
			filePath = queryFilePath(uri);
		}
		return filePath;
	}

	private void initViews() {
		findViewById(R.id.title_left_tv).setOnClickListener(
				new LeftClickListener(this));
		findViewById(R.id.title_right_tv).setOnClickListener(
				new RightClickListener(this));
		crop11View = (TextView) findViewById(R.id.crop_11);
		crop916View = (TextView) findViewById(R.id.crop_916);
		crop11View.setOnClickListener(new Crop11ClickListener(this));
		findViewById(R.id.cri_rotate).setOnClickListener(
				new RotateClickListener(this));
		crop916View.setOnClickListener(new Crop916ClickListener(this));
		clipLayout = (ClipImageLayout) findViewById(R.id.cr_view_layout);

	}

	/**
	 * When b is true, the current bitmap is turned 90 degrees before it is pushed to the clip
	 * layout. The step is skipped while the activity is finishing.
	 */
	private void setupClip(boolean b) {
		if (isFinishing()) {
			return;
		}
		if (b) {
			rotateBitmap();
		}
		clipLayout.refreshBitmap(bitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lovelove_crop_image);
		initViews();
		sourceUri = getIntent().getParcelableExtra("info");
		resolver = getContentResolver();
		boolean rotated = false;
		if (bitmap == null) {
			sourcePath = getFilePath(sourceUri);
			// A photo whose EXIF orientation says 90 degrees is turned upright before it is shown.
			rotated = isRotated90(sourcePath);
			// readBounds must come before decodeSampled, because the sample size is computed from
			// sourceWidth and sourceHeight.
			readBounds();
			decodeSampled();
		}
		// If decoding produced no bitmap, the screen closes before any receiver is registered.
		if (bitmap == null) {
			finish();
			return;
		}
		if (rotated) {
			rotateBitmap();
		}
		clipLayout.setImageBitMap(bitmap);
		clipLayout.initView();
		closeReceiver = new CloseReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("close_img_edit_love_love");
		registerReceiver(closeReceiver, filter);
	}

	final void rotateAndClip() {
		setupClip(true);
	}

	/**
	 * 判断当前图片是否旋转了90度
	 * 
	 * @param filepath
	 * @return
	 */
	private boolean isRotated90(String filepath) {
		boolean rotate = false;
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(filepath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only ORIENTATION_ROTATE_90 counts as rotated. 180, 270 and an IOException all leave
			// rotate false, so those images are shown as decoded.
			switch (orientation) {
			case ExifInterface.ORIENTATION_UNDEFINED:
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = true;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	private String queryFilePath(Uri imageUri) {
		// The first row's column at index 1 is returned as the file path.
		Cursor cursor = resolver.query(imageUri, null, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(1);
	}

	/**
	 * 读取图片的宽高参数
	 */
	private void readBounds() {
		InputStream stream = null;
		try {
			stream = openStream(sourceUri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
			// decoded, so decodeSampled opens a fresh stream for the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, opts);
			sourceWidth = opts.outWidth;
			sourceHeight = opts.outHeight;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	private InputStream openStream(Uri uri) {
		InputStream stream = null;
		try {
			if (uri.getScheme().equals("file")) {
				stream = new FileInputStream(uri.getPath());
			} else {
				stream = resolver.openInputStream(uri);
			}
		} catch (FileNotFoundException e) {

		}
		return stream;
	}

	/**
	 * 获取适当的缩放比
	 */
	private void decodeSampled() {
		InputStream stream = null;
		try {
			stream = openStream(sourceUri);
			// 如果高度或者宽度大于屏幕的高度或者宽度，就需要进行压缩
			int MAX_BITMAP_WIDTH = 1440;
			int MAX_BITMAP_HEIGHT = 2560;
			// 压缩比
			while (sourceWidth / sampleSize > MAX_BITMAP_WIDTH
					|| sourceHeight / sampleSize > MAX_BITMAP_HEIGHT) {
				sampleSize *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeStream(stream, null, opts);
			if (bitmap == null) {
				return;
			}
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();
			float scale = 0f;
			// Dividing by the shorter side makes that side equal screenWidth. For example,
			// 1000x750 with a 1080 screen gives a scale of 1.44 and a result of 1440x1080.
			if (originalWidth > originalHeight) {
				scale = (float) screenWidth / originalHeight;
			} else {
				scale = (float) screenWidth / originalWidth;
			}

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
					originalHeight, matrix, false);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	private void rotateBitmap() {
		// The bitmap is turned 90 degrees with filtering. If that runs out of memory, it is
		// retried with an extra scale of 1/sampleSize, so with sampleSize 4 the rotated copy is a
		// quarter of the size on each side.
		Matrix matrix = new Matrix();
		matrix.setRotate(90);// 数字为角度值
		// 取得原始宽，高；
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.w(tag, "initBitmap  width:" + width);
		Log.w(tag, "initBitmap  height:" + height);
		// 创建新的bitmap对象
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);

		} catch (OutOfMemoryError o) {
			matrix.postScale((float) 1 / sampleSize, (float) 1 / sampleSize);
			bitmap = Bitmap
					.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		}

	}

	final void saveCrop() {
		Bitmap cropped = clipLayout.clip();
		Log.w(tag, "croppedImage ww:" + cropped.getWidth());
		Log.w(tag, "croppedImage wh:" + cropped.getHeight());
		// 获取路径
		String cropPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "xiehou"
				+ File.separator
				+ "image_cache"
				+ File.separator
				+ System.currentTimeMillis() + ".jpg";
		Log.w(tag, "cropPath:" + cropPath);
		// The cropped bitmap and path are queued on the main-thread handler, and the sticker
		// screen is started in the same call, receiving only the path.
		handler.post(new PostRunnable(LoveLoveCropImageActivity.this, cropped,
				cropPath));
		Uri cropUri = Uri.fromFile(new File(cropPath));
		Log.d(tag + "onSaveClicked", "cropPath:" + cropPath);
		Log.d(tag + "onSaveClicked", "cropUri:" + cropUri);
		Intent intent = new Intent(this,
				LoveLoveStickerActivity.class);
		intent.putExtra("info", cropPath);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeReceiver is null if onCreate finished early, so it is unregistered only when it was
		// actually registered. The decoded bitmap is then recycled.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
