/*
 * Upload result handler. On success it takes the picture URL from the answer and passes it to
 * uploadCrop so the photo joins the PK. A rejected answer, or one without a URL, is routed to
 * onFailure, which clears the upload state and shows a toast.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.widget.Toast;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 裁好的照片传完后，用得到的图片地址让照片参加 PK（uploadCrop）；传失败则提示。
 */
public class UploadCallback extends JSONObjectRet {
	private PKCropImageActivity activity;

	public UploadCallback(Activity activity) {
		this.activity = (PKCropImageActivity) activity;
	}

	@Override
	public void onSuccess(JSONObject obj) {
		// url1 is preferred, then url; with neither, the result is an empty string.
		String url = obj.optString("url1", obj.optString("url"));
		// A missing state counts as true, so {"url":"x"} succeeds, while {"state":false,...} or an
		// empty URL fails.
		if (obj.optBoolean("state", true) && url.length() > 0) {
			activity.uploadCrop(url);
		} else {
			onFailure(new Exception(obj.toString()));
		}
	}

	@Override
	public void onFailure(Exception ex) {
		DialogUtils.dismiss();
		// Clearing the flag lets SaveCropTask start a new upload.
		activity.uploading = false;
		Toast.makeText(activity, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
