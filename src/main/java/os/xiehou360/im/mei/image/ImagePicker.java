package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;

import com.cn.nortenex.andengine.model.MutilMediaType;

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

	public int handleResult(int requestCode, int resultCode, Intent intent) {
		return handleActivityResult(requestCode, resultCode, intent);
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

	public void process(Activity activity, String path, Callback callback) {
		processImage(activity, path, callback);
	}
}
