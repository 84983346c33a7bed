/*
 * Uploads a file through UploadMultiMedia, using the extra parameters passed earlier to setParams,
 * and relays success or failure to the callback given to upload. A flag records whether the latest
 * upload succeeded. Errors reported through the HttpMsg side are shown as an application toast.
 */
package os.xiehou360.im.mei.util;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.utils.UploadMultiMedia;
import os.xiehou360.im.mei.voice.MessageListener;

/**
 * 聊吧语音的上传（UploadMultiMedia，带 x:second、x:mid、x:roomId、x:uid）：一个文件传完即 finished；
 * 结果经 upload 给的回调送回（listener 即页面）
 */
public class VoiceUploader implements HttpMsg {

	private UploadMultiMedia upload;
	private boolean finished;

	public VoiceUploader(Context context, MessageListener listener, MutilMediaType type) {
		this.upload = new UploadMultiMedia(context, this, type);
	}

	public void setParams(HashMap<String, String> params) {
		upload.setExtra(params);
	}

	public void upload(File file, final JSONObjectRet ret) {
		// The flag is reset before each upload, so isFinished reads false until this file's
		// success arrives.
		finished = false;
		upload.put(file, new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject obj) {
				// The flag is set before the caller's callback runs, so that callback already sees
				// isFinished as true.
				finished = true;
				ret.onSuccess(obj);
			}

			@Override
			public void onFailure(Exception ex) {
				// On failure the flag stays false.
				ret.onFailure(ex);
			}
		});
	}

	public boolean isFinished(int position) {
		return finished;
	}

	@Override
	public void despatch(Object obj, Object other, Object other2, int type, int arg1, int arg2) {
	}

	@Override
	public void handleErrorInfo(String error, int code, int type) {
		os.xiehou360.im.mei.app.XiehouApplication.getInstance().showToast(error);
	}
}
