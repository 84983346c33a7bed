/*
 * Acts on the detail screen's operation menu, choosing the action by the tapped entry's text.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.LoveDetail;

/** 详情的操作菜单：自己的题为"分享""删除"（删除先确认），别人的为"举报" */
class DetailMenuListener implements AdapterView.OnItemClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final LoveDetail info;

	DetailMenuListener(LoveLoveDetailInfoNewModeActivity activity, LoveDetail info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.operationDialog.dismiss();
		// Matching by text means the action does not depend on the order of the entries.
		String item = String.valueOf(parent.getItemAtPosition(position));
		if ("分享".equals(item)) {
			activity.showShareMenu();
		} else if ("删除".equals(item)) {
			// Deletion runs only from the confirm button of the common dialog, which is closed
			// first.
			activity.showCommonDialog("删除", "确定要删除？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.commonDialog.dismiss();
					activity.deleteGuess();
				}
			});
		} else if ("举报".equals(item)) {
			// Reports the question with its id and author uid, passing "1" as the last argument.
			LoveLoveDetailInfoNewModeActivity.reportGuess(activity, info.getId(), info.getUid(), "1");
		}
	}
}
