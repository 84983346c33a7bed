/*
 * Receives upload results and applies them on the UI thread, where the activity's upload fields
 * are also changed. Successes move uploadState on one step at a time. A failure resets it to 0.
 */
package os.xiehou360.im.mei.activity.topic;

import org.json.JSONObject;

/**
 * 发布照片的两张图（原图、缩略图）各自上传完成：依次记下地址（uploadState 1→2→3）；两张都好了且用户已点发布，就发布。
 * 失败时回到未上传，已点发布的提示错误。
 */
class uploadCallback extends com.qiniu.a.d {

	private final TopicActPublishActivity host;

	uploadCallback(TopicActPublishActivity host) {
		this.host = host;
	}

	@Override
	public void onSuccess(final JSONObject obj) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses url when present and falls back to key.
				String url = obj.optString("url", obj.optString("key"));
				// A success in any state other than 1 or 2 changes nothing.
				if (host.uploadState == 1) {
					host.imageUrl1 = url;
					host.uploadState = 2;
				} else if (host.uploadState == 2) {
					host.imageUrl2 = url;
					host.uploadState = 3;
					// Publishes only if the user already tapped publish. Otherwise the later tap
					// can go ahead once state 3 is reached.
					if (host.finishing) {
						host.submitTopic();
					}
				}
			}
		});
	}

	@Override
	public void onFailure(Exception ex) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any failure resets the state to 0. The progress dialog and the toast are shown
				// only when publishing was waiting on the upload.
				host.uploadState = 0;
				if (host.finishing) {
					host.dismissProgress();
					host.showToast("图片上传失败，请稍后再试");
				}
			}
		});
	}
}
