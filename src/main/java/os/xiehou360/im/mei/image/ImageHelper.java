/*
 * Wraps ImgHandler's pick and compress flow under the names the square tab calls. It keeps at most
 * one registered Fragment, and adds a direct upload that builds an UploadMultiMedia for a local
 * file and reports through the caller's JSONObjectRet.
 */
package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;

import os.xiehou360.im.mei.utils.UploadMultiMedia;

/**
 * 广场标签页发图片广播的取图：ImgHandler 的拍照、相册、压缩流程，加上标签页用的名字。
 * 取图页的结果到宿主 Activity，由它交给 registerListener 登记的标签页（handleResult）。
 */
public class ImageHelper extends ImgHandler {
	/**
	 * The one fragment waiting for a result; registering another replaces it.
	 */
	private Fragment fragment;

	private Activity activity;
	private MutilMediaType type;

	public ImageHelper(Activity activity, MutilMediaType type) {
		super(activity, type);
		this.activity = activity;
		this.type = type;
	}

	/** 上传前压缩、随机命名（同 setCompressAndRandom） */
	public void setUploadOptions(boolean compress, boolean random) {
		setCompressAndRandom(compress, random);
	}

	public void setCompress(boolean value) {
		setCompressAndRandom(value, false);
	}

	/** 把本地图片 path 上传（取七牛 token 后 put），结果经 ret 送回；取 token 失败也经 ret.onFailure */
	public void upload(Object owner, String path, final JSONObjectRet ret) {
		// The HttpMsg's despatch is empty, so only token errors reach ret, as onFailure.
		UploadMultiMedia upload = new UploadMultiMedia(activity, new HttpMsg() {
			public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			}

			public void handleErrorInfo(String error, int errorID, int requestId) {
				ret.onFailure(new Exception(error));
			}
		}, type);
		// The file is passed as given; this method does not check that it exists.
		upload.put(new File(path), ret);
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
		// Clears only when the same fragment unregisters, so a late unregister from an old
		// fragment does not remove a newer one.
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
