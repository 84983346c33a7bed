/*
 * Deletes the temporary sticker image file. A null path means there is nothing to delete, and the
 * result of delete is not checked.
 */
package os.xiehou360.im.mei.activity.lovelove;

import java.io.File;

/** 贴好贴纸的图已经传好，删掉它的临时文件（tag_img_path_temp） */
class BackgroundTask implements Runnable {
	private final LoveLovePublishNewModeActivity activity;

	BackgroundTask(LoveLovePublishNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.tagImgPathTemp != null) {
			new File(activity.tagImgPathTemp).delete();
		}
	}
}
