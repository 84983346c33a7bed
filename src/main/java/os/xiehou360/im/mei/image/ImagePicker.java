package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;

import com.cn.nortenex.andengine.model.MutilMediaType;

import org.json.JSONObject;

/**
 * 取图：相册或拍照取一张图，压缩后交回调用者（ImgHandler 的取图、压缩流程，加上调用者用的名字）。
 */
public class ImagePicker extends ImgHandler {

	/** 图片处理完成（压缩好的本地路径） */
	public interface Callback {
		void onImageReady(String path);
	}

	public ImagePicker(Activity activity, MutilMediaType type) {
		super(activity, type);
		// 只压缩，不在取图时上传
		setCompressAttr(true, type);
		setNeedUpload(false);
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

	/** 取图后压缩并上传：1 已上传（回答见 getUploadResult），2 图片太小，10 上传失败，其余见 ImageData */
	public int handleResult(int requestCode, int resultCode, Intent intent) {
		setNeedUpload(true);
		return activityResult(requestCode, resultCode, intent);
	}

	/** 上传的回答（{"state":..,"url":..}），没有时为 null */
	public JSONObject getUploadResult(Intent intent) {
		return getRtMsg(intent);
	}

	/** 压缩后的图片路径 */
	public String getImagePath() {
		return getUploadCompressImgPath();
	}

	/** 把取好的图片交给 callback（在界面线程上） */
	public void processImage(Activity activity, final String path, final Callback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onImageReady(path);
			}
		});
	}
}
