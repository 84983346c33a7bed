/*
 * When the picked image is ready, this closes the loading dialog and opens the publish screen with
 * the image path. The result comes back to the host under request code 1112.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;

import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 取好的图片处理完：带着它打开发表说说（请求码 1112，发表后 1212 时重新载入列表）。
 */
class ImageProcessCallback implements ImagePicker.Callback {

	private final TalkSelfActivity host;

	ImageProcessCallback(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onImageReady(String path) {
		host.dismissLoadingDialog();
		Intent intent = new Intent(host, TalkPublishActivity.class);
		intent.putExtra("other_msg", path);
		intent.putExtra("other2_msg", path);
		host.startActivityForResult(intent, 1112);
	}
}
