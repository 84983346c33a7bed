/*
 * Keeps the pick options and uploads one local file through UploadMultiMedia, separately from the
 * ImgHandler that does the picking. The ImgHandler is made on first use and copies the flags at
 * that moment. upload reads the flags live, may first rewrite the file into a cache copy, and then
 * reports only through the caller's JSONObjectRet.
 */
package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import os.xiehou360.im.mei.utils.UploadMultiMedia;

/**
 * 取图（choosePicture 相册、choosePhoto 拍照，经 ImgHandler）；把本地的一张图上传到七牛（UploadMultiMedia：先取 token，再传文件），结果经 JSONObjectRet 回来。
 * setFlags(compress, random)：上传前压缩（大于 200K 的图重存为 JPEG 80），文件名是否随机（都传缓存目录里的副本）；
 * setFlag(needUpload)：为 false 时不上传。
 */
public class ImageSelector {
	private Activity activity;
	private MutilMediaType type;
	/**
	 * needUpload starts as true, so uploads happen unless setFlag(false) is called.
	 */
	private boolean compress, random, needUpload = true;
	private UploadMultiMedia uploadMultiMedia;
	private ImgHandler imgHandler;

	public ImageSelector(Activity activity, MutilMediaType type) {
		this.activity = activity;
		this.type = type;
	}

	public void setFlags(boolean compress, boolean random) {
		this.compress = compress;
		this.random = random;
	}

	public void setFlag(boolean needUpload) {
		this.needUpload = needUpload;
	}

	/** 从相册选图（结果回到 activity 的 onActivityResult，同 ImgHandler） */
	public void choosePicture() {
		picker().chooseFromPic();
	}

	/** 拍照取图 */
	public void choosePhoto() {
		picker().chooseFromPhoto();
	}

	/** 取图结果（须从 activity 的 onActivityResult 交回），同 ImgHandler.activityResult */
	public int activityResult(int requestCode, int resultCode, Intent data) {
		return picker().activityResult(requestCode, resultCode, data);
	}

	/**
	 * Created lazily, with the flags as they are now; calling setFlags or setFlag after the first
	 * pick no longer changes this handler.
	 */
	private ImgHandler picker() {
		if (imgHandler == null) {
			imgHandler = new ImgHandler(activity, type);
			imgHandler.setCompressAndRandom(compress, random);
			imgHandler.setNeedUpload(needUpload);
		}
		return imgHandler;
	}

	public void upload(Activity activity, String path, final JSONObjectRet ret) {
		// When uploading is off, returns without calling ret at all.
		if (!needUpload) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			ret.onFailure(new Exception("file not found: " + path));
			return;
		}
		// Only files over 204800 bytes are re-encoded: 300 KB with compress on shrinks, 150 KB is
		// left as it is.
		boolean shrink = compress && file.length() > 200 * 1024;
		// Random naming alone makes a byte copy with the new name.
		if (shrink || random) {
			file = rewrite(file, shrink);
		}
		// Falls back to the activity given at construction when the argument is null.
		uploadMultiMedia = new UploadMultiMedia(activity != null ? activity : this.activity, new HttpMsg() {
			@Override
			public void handleErrorInfo(String err, int code, int type) {
				ret.onFailure(new Exception(err));
			}
		}, type);
		uploadMultiMedia.put(file, ret);
	}

	/** 上传用的副本（在缓存目录）：压缩时重存为 JPEG 80，文件名随机时以时间为名 */
	private File rewrite(File file, boolean shrink) {
		// Random naming gives "<millis>_<name>", otherwise "c_<name>", in the construction
		// activity's cache directory.
		File out = new File(activity.getCacheDir(), (random ? System.currentTimeMillis() + "_" : "c_") + file.getName());
		try {
			if (shrink) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					// A file that does not decode as an image is uploaded unchanged.
					return file;
				}
				FileOutputStream os = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.close();
			} else {
				FileInputStream in = new FileInputStream(file);
				FileOutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read returns a count of 0 or less.
				for (int n; (n = in.read(buf)) > 0;) {
					os.write(buf, 0, n);
				}
				in.close();
				os.close();
			}
			return out;
		} catch (Exception e) {
			// Any failure while rewriting falls back to the original file.
			return file;
		}
	}
}
