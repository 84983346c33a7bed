package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cn.nortenex.andengine.model.MutilMediaType;

/**
 * 广场标签页发图片广播的取图：ImgHandler 的拍照、相册、压缩流程，加上标签页用的名字。
 * 取图页的结果到宿主 Activity，由它交给 registerListener 登记的标签页（handleResult）。
 */
public class ImageHelper extends ImgHandler {
	private Fragment fragment;

	public ImageHelper(Activity activity, MutilMediaType type) {
		super(activity, type);
	}

	/** 取图后压缩（同广场页的 setCompressAttr） */
	public void setCrop(boolean value, MutilMediaType type) {
		setCompressAttr(value, type);
	}

	/** 登记等待取图结果的标签页 */
	public void registerListener(Fragment fragment) {
		this.fragment = fragment;
	}

	public void unregisterListener(Fragment fragment) {
		if (this.fragment == fragment) {
			this.fragment = null;
		}
	}

	/** @return 11 图片已压缩好，2 图片太小，其余见 ImageData */
	public int handleResult(int requestCode, int resultCode, Intent data) {
		return activityResult(requestCode, resultCode, data);
	}

	/** 压缩好的图片（缩略图）路径 */
	public String getImagePath() {
		return getUploadCompressThumbnailImgPath();
	}
}
