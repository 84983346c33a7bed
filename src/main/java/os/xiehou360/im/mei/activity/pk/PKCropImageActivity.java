/*
 * Lets the user crop an image, whose path arrives as the "info" extra, inside a 3:4 frame and then
 * save the crop. The file size is read first, and the bitmap is then decoded with downsampling for
 * large files. It is scaled so its shorter side matches the screen width and rotated 90 degrees
 * when EXIF says so. Saving posts a SaveCropTask to the CropHandler. Uploads go through
 * ImageSelector, and uploadCrop sends the resulting URL with task code 6048. Network results come
 * back to the same handler as Messages. A broadcast receiver is registered only after a successful
 * decode, and onDestroy unregisters it and recycles the bitmap.
 */
package os.xiehou360.im.mei.activity.pk;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.entity.RequestTask;
import com.cn.nortenex.andengine.model.UploadType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.pk.img.ClipSquareImageView;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImageSelector;
import os.xiehou360.im.mei.image.filter.FilterUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.DialogUtils;

public class PKCropImageActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
	ImageSelector uploader;
	ClipSquareImageView cropView;
	UserconfigShareprefence prefs;
	Handler handler;
	private String imagePath, logTag = "-----PKCropImageActivity";
	public Boolean uploading = false;
	private int fileSize = 0, scaleFactor = 1;
	private Bitmap bitmap;
	private CloseEditReceiver closeReceiver;

	/**
	 * 裁剪框坐标体系换算
	 */
	private void layoutCropView() {
		// The usable height subtracts the status bar and two bars of 48dp and 45dp. For example,
		// on a 1080x1920 screen at density 3 with a 72px status bar, this gives width 1020 and
		// height 1569. Since 1569*3/4 = 1176 exceeds 1020, the height becomes 1020*4/3 = 1360. The
		// top margin is then (1569-1360)/2 = 104 and the left margin is (1080-1020)/2 = 30.
		int width = screenWidth - StringUtils.dipToPx(this, 20);
		int height = screenHeight - StringUtils.getStatusBarHeight() - StringUtils.dipToPx(this, 48)
				- StringUtils.dipToPx(this, 45);
		if (height * 3 / 4 > width) {
			if (width * 4 / 3 > height) {
				width = 600;
				height = 800;
			} else {
				height = width * 4 / 3;
			}
		} else {
			width = height * 3 / 4;
		}
		System.out.println(width + ":" + height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.topMargin = (screenHeight - StringUtils.getStatusBarHeight() - StringUtils.dipToPx(this, 48)
				- StringUtils.dipToPx(this, 45) - height) / 2;
		lp.bottomMargin = lp.topMargin;
		lp.leftMargin = (screenWidth - width) / 2;
		cropView.setLayoutParams(lp);
	}

	/**
	 * Only ORIENTATION_ROTATE_90 counts as rotated. Other orientations, and any failure to read
	 * the EXIF data, return false.
	 */
	private boolean isExifRotated(String path) {
		boolean isRotated = false;
		try {
			ExifInterface exif = new ExifInterface(path);
			int cameraOrientation = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				isRotated = true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return isRotated;
	}

	private void rotateIfNeeded(boolean isRotated) {
		if (!isFinishing()) {
			if (isRotated) {
				rotateBitmap();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_crop_image);
		initListeners();
		imagePath = getIntent().getStringExtra("info");
		prefs = new UserconfigShareprefence(this);
		boolean isRotated = false;
		// Both the EXIF check and the file size must be known before decoding, because
		// decodeBitmap chooses its sample size from fileSize.
		if (bitmap == null) {
			isRotated = isExifRotated(imagePath);
			loadFileSize();
			decodeBitmap();
		}
		// A failed decode closes the screen at once, so the crop view, the handler message and the
		// receiver are set up only with a valid bitmap.
		if (bitmap == null) {
			finish();
		} else {
			layoutCropView();
			cropView.setImageBitmap(bitmap);
			rotateIfNeeded(isRotated);
			// Sends message 10782 to CropHandler 800 ms after the image is shown.
			handler.sendEmptyMessageDelayed(10782, 800);
			closeReceiver = new CloseEditReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("close_img_edit_love_love");
			registerReceiver(closeReceiver, intentFilter);
		}
	}

	private void initListeners() {
		findViewById(R.id.title_left_tv).setOnClickListener(this);
		findViewById(R.id.title_right_tv).setOnClickListener(this);
		findViewById(R.id.cri_rotate).setOnClickListener(this);
		cropView = (ClipSquareImageView) findViewById(R.id.cr_view_layout);
		handler = new CropHandler(this);
	}

	/**
	 * If the file cannot be opened, fileSize stays 0, and decodeBitmap then skips downsampling.
	 */
	private void loadFileSize() {
		InputStream is = null;
		try {
			is = openStream(imagePath);
			if (is == null) {
				return;
			}
			fileSize = is.available();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null rather than throwing when the file is missing.
	 */
	private InputStream openStream(String imagePath) {
		InputStream is = null;
		try {
			is = new FileInputStream(imagePath);
		} catch (FileNotFoundException e) {
		}
		return is;
	}

	private void decodeBitmap() {
		InputStream is = null;
		try {
			is = openStream(imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			long memory = Runtime.getRuntime().freeMemory();
			// downsample large files, one step more when free memory is short
			if (fileSize > FilterUtil.SIZE_UNIT * 4) {
				long total = fileSize / FilterUtil.SIZE_UNIT;
				int scaleFactor = (int) Math.sqrt(total);
				if (fileSize / scaleFactor * 5 > memory) {
					scaleFactor++;
				}
				options.inSampleSize = scaleFactor;
			}
			bitmap = BitmapFactory.decodeStream(is, null, options);
			if (bitmap == null) {
				return;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// The scale makes the shorter side equal to the screen width. For example, a 720x1280
			// bitmap on a 1080px-wide screen is scaled by 1.5 to 1080x1920.
			float scale = 1;
			if (width > height) {
				scale = (float) screenWidth / height;
			} else {
				scale = (float) screenWidth / width;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Rotates 90 degrees clockwise. If that runs out of memory, it retries with the same rotation
	 * plus a downscale of 1/scaleFactor.
	 */
	private void rotateBitmap() {
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError ex) {
			matrix.postScale(1f / scaleFactor, 1f / scaleFactor);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		cropView.setImageBitmap(bitmap);
	}

	/**
	 * The upload result is delivered to UploadCallback, not to this activity's onResponse.
	 */
	void startUpload(String imagePath) {
		uploader = new ImageSelector(this, UploadType.talkPic);
		uploader.setFlags(true, false);
		uploader.setFlag(true);
		uploader.upload(this, imagePath, new UploadCallback(this));
	}

	private void onRotateRequested() {
		rotateIfNeeded(true);
	}

	/**
	 * Sends the user id and the uploaded picture URL. Its reply arrives through onResponse with
	 * task code 6048.
	 */
	final void uploadCrop(String imgurl) {
		RequestTask request = new RequestTask(this, this, 6048);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", getUid());
		params.put("pic", imgurl);
		request.sendPkRequest(params);
	}

	/**
	 * The file name uses the current time in milliseconds under xiehou/image_cache on external
	 * storage. The encoding is done by SaveCropTask on the handler's thread.
	 */
	private void saveCrop() {
		DialogUtils.show(this, "\u93bf\u5d84\u7d94\u6d93\ue168\u7d1d\u7487\u98ce\u25e2\u935a\ufffd..", Toast.LENGTH_SHORT);
		Bitmap clipSquare = cropView.getClipBitmap();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xiehou"
				+ File.separator + "image_cache" + File.separator + System.currentTimeMillis() + ".jpg";
		Log.w(logTag, "cropPath:" + path);
		handler.post(new SaveCropTask(this, clipSquare, path));
	}

	@Override
	public void onResponse(Object response, Object data, Object packet, int type, int taskCode, int statusCode) {
		// This follows the same routing as the fragment: the response type goes in what, and
		// errors use what 100000.
		Message msg = new Message();
		msg.what = type;
		msg.obj = response;
		msg.arg1 = taskCode;
		msg.arg2 = statusCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String json, int taskCode, int statusCode) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = json;
		msg.arg1 = taskCode;
		msg.arg2 = statusCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			saveCrop();
			break;
		case R.id.cri_rotate:
			onRotateRequested();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only registered after a successful decode, so this null check avoids
		// unregistering one that never existed.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
