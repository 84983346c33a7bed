/*
 * Handles a newly picked question image. It shows the image at once from the file, then uploads
 * it, and the returned URL becomes the image to publish.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.graphics.BitmapFactory;

import com.cn.nortenex.andengine.model.ImageUploadType;
import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import os.xiehou360.im.mei.image.ImageHelper;
import os.xiehou360.im.mei.image.ImagePicker;

/** 旧版发布页换了题图：先显示出来，再上传（七牛），传好的地址作发布的图 */
class ImageCallback implements ImagePicker.Callback {
	private final LoveLovePublishActivity activity;

	ImageCallback(LoveLovePublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageReady(String path) {
		// The preview is decoded from the local file, so it appears before the upload ends.
		activity.loveloveImageImageView.setImageBitmap(BitmapFactory.decodeFile(path));
		new ImageHelper(activity, ImageUploadType.loveGuessImg).upload(activity, path, new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject obj) {
				activity.dismissLoading();
				// Uses "url", falling back to "url1" when "url" is absent; the same value serves
				// as the display URL.
				activity.imgurl = obj.optString("url", obj.optString("url1"));
				activity.imgurl_show = activity.imgurl;
			}

			@Override
			public void onFailure(Exception ex) {
				// Both outcomes close the loading indicator; on failure, imgurl keeps its previous
				// value.
				activity.dismissLoading();
				activity.showMessage("图片上传失败");
			}
		});
	}
}
