package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

/** The options of one photo comment message (the row at index): "删除" deletes it from the list and the store. */
class PhotoOptionClickListener implements AdapterView.OnItemClickListener {
	private final MessagePhotoActivity activity;
	private final int index;

	PhotoOptionClickListener(MessagePhotoActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.listDialog.dismiss();
		if (position == 0 && index < activity.photos.size()) {
			activity.messageManager.delete((NotificationIQ) activity.photos.remove(index));
			activity.adapter.notifyDataSetChanged();
		}
	}
}
