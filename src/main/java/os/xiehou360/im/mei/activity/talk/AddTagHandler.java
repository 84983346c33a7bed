/*
 * Collects two upload replies, one for the plain image and one for the tagged composite, in the
 * activity's TagManager. It finishes the page only once the needed replies are present, so the
 * order in which they arrive does not matter.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.model.TagItem;

/**
 * 加标签页的上传结果。52101：带标签的图（other_msg 为 true）的地址记作 url/imageUrl，原图的记作 backupUrl；
 * 原图传好且（没有标签或带标签的图也传好）时，标签位置换成相对标签层宽高的比例（看图页读的 text/right 也填上），TagManager 以
 * "talk_tag_manager" 回给上一页（RESULT_OK），关页。52102：提示失败原因。
 */
public class AddTagHandler extends Handler {
	private SelectImageAddTagActivity activity;

	public AddTagHandler(SelectImageAddTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 52101) {
			String url = String.valueOf(msg.getData().getSerializable("info"));
			if (Boolean.TRUE.equals(msg.getData().getSerializable("other_msg"))) {
				activity.tagManager.setUrl(url);
				activity.tagManager.setImageUrl(url);
			} else {
				activity.tagManager.setBackupUrl(url);
				// The cache key is the local path of the saved plain image, recorded together with
				// its upload.
				activity.tagManager.setCacheKey(activity.cachePath);
			}
			// Waits for the other reply: the plain upload is always needed, the tagged one only
			// when tags exist. For example, with two tags and only backupUrl set, it returns and
			// keeps waiting.
			if (activity.tagManager.getBackupUrl() == null
					|| (!activity.tags.isEmpty() && activity.tagManager.getUrl() == null)) {
				return;
			}
			activity.dismissProgress();
			View layer = activity.findViewById(R.id.tagsContainer);
			for (TagItem item : activity.tags) {
				// Converts pixel positions to fractions of the tag layer, so a tag whose x equals
				// the layer width becomes 1. A zero-size layer gives 0 instead of dividing by
				// zero.
				item.x = layer.getWidth() > 0 ? item.x / layer.getWidth() : 0;
				item.y = layer.getHeight() > 0 ? item.y / layer.getHeight() : 0;
				item.text = item.name;
				item.right = item.isRight;
			}
			// The TagManager, now holding both urls, goes back under talk_tag_manager; the tags
			// are scaled in place before this.
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("talk_tag_manager", activity.tagManager));
			activity.finish();
		} else if (msg.what == 52102) {
			// On failure the page stays open; only the progress dialog is closed.
			activity.dismissProgress();
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
