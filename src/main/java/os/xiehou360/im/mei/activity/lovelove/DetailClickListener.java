/*
 * Scrolls the detail list so that a given comment is selected.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 查看评论：列表滚到第 position 条评论（头部之后） */
class DetailClickListener implements View.OnClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final int position;

	DetailClickListener(LoveLoveDetailInfoNewModeActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The +1 skips one row ahead of the comments, so comment 0 is selected as list row 1.
		activity.pullRefreshList.setSelection(position + 1);
	}
}
