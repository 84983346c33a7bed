/*
 * Exposes ImgHandler's album, camera, result and compression calls under several names. It adds a
 * UI-thread callback hand-off and an upload that sends the compressed image and its thumbnail.
 * Pick, then pass onActivityResult through one of the result methods, then read getImagePath or
 * call upload.
 */
package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;

import org.json.JSONObject;

/**
 * 取图：相册或拍照取一张图，按调用者的要求裁剪上传（ImgHandler 的默认）或只压缩（setScaleEnabled、configure）后交回
 * 调用者（ImgHandler 的取图、压缩流程，加上调用者用的名字）。
 */
public class ImagePicker extends ImgHandler {

	/** 图片处理完成（压缩好的本地路径） */
	public interface Callback {
		void onImageReady(String path);
	}

	public ImagePicker(Activity activity, MutilMediaType type) {
		super(activity, type);
	}

	/** 从相册选择 */
	public boolean pickFromAlbum() {
		return chooseFromPic();
	}

	/** 拍照 */
	public boolean takePhoto() {
		return chooseFromPhoto();
	}

	/** @return 11 图片已压缩好，2 图片太小，其余见 ImageData */
	public int handleActivityResult(int requestCode, int resultCode, Intent intent) {
		return activityResult(requestCode, resultCode, intent);
	}

	/** 取图时上传（setNeedUpload(true)）的回答（{"state":..,"url":..}），没有时为 null */
	public JSONObject getUploadResult(Intent intent) {
		return getRtMsg(intent);
	}

	/** 压缩后的图片路径 */
	public String getImagePath() {
		return getUploadCompressImgPath();
	}

	/** 把取好的图片交给 callback（在界面线程上） */
	public void processImage(Activity activity, final String path, final Callback callback) {
		// Posts to the UI thread, so the callback runs later even when this is already called on
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onImageReady(path);
			}
		});
	}

	public void process(Activity activity, String path, Callback callback) {
		processImage(activity, path, callback);
	}

	/** 上传前是否压缩、文件名是否随机（同 ImageSelector.setFlags） */
	public void configure(boolean compress, boolean random) {
		setCompressAndRandom(compress, random);
	}

	/** 取图后只压缩（缩放） */
	public void setScaleEnabled(boolean enabled) {
		setCompressAttr(enabled, getmType());
	}

	/** 取图后裁剪（不只压缩） */
	public void setCropEnabled(boolean enabled) {
		// Only true does anything: it turns plain compression off. False leaves the current
		// setting as it is.
		if (enabled) {
			setCompressAttr(false, getmType());
		}
	}

	public int handleResult(int requestCode, int resultCode, Intent intent) {
		return activityResult(requestCode, resultCode, intent);
	}

	/** 同 handleActivityResult */
	public int onActivityResult(int requestCode, int resultCode, Intent intent) {
		return handleActivityResult(requestCode, resultCode, intent);
	}

	/** 同 processImage */
	public void compressImage(Activity activity, String path, Callback callback) {
		processImage(activity, path, callback);
	}

	/** 上传凭证请求（7000、7001）的失败 */
	public boolean isUploadError(int requestId) {
		return requestId == 7000 || requestId == 7001;
	}

	/**
	 * 上传压缩好的图片 path 与其缩略图，各有一次 callback 回调；凭证请求的失败交给 activity（HttpMsg）。
	 */
	public void upload(Activity activity, String path, JSONObjectRet callback) {
		// If the activity does not implement HttpMsg, null is passed, and what happens to token
		// errors is up to uploadCompressImg.
		HttpMsg httpMsg = activity instanceof HttpMsg ? (HttpMsg) activity : null;
		// A null or missing path fails once through callback, and nothing is uploaded.
		if (path == null || !new File(path).exists()) {
			callback.onFailure(new Exception("图片不存在"));
			return;
		}
		// Uploads the main image first; the callback then fires once per upload.
		uploadCompressImg(httpMsg, path, callback);
		String thumbnail = getUploadCompressThumbnailImgPath();
		// If the thumbnail is missing, the main path is uploaded a second time, so the callback
		// still gets two results.
		uploadCompressImg(httpMsg, thumbnail != null && new File(thumbnail).exists() ? thumbnail : path, callback);
	}
}
