/*
 * One listener class serves two lists. The constructor that ran decides which field is set, and
 * onItemClick checks myFragment to choose the branch.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import os.xiehou360.im.mei.enums.TalkAction;

/**
 * 点列表项：在“我的话题”中打开该话题；在话题详情的帖子列表中打开该帖子的详情（同帖子上的评论动作，带着帖子）。
 */
class TopicItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Each constructor sets exactly one of these two fields; the other stays null.
	 */
	private TopicMyFragment myFragment;
	private TopicDetailActivity detailActivity;

	TopicItemClickListener(TopicMyFragment host) {
		myFragment = host;
	}

	TopicItemClickListener(TopicDetailActivity host) {
		detailActivity = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (myFragment != null) {
			// Positions include header rows, so the header count is subtracted. A tap on a header
			// gives a negative index and is ignored.
			int index = position - myFragment.listView.getHeaderViewsCount();
			if (index >= 0 && index < myFragment.topicList.size()) {
				// Passes false for both flags, while the long-press listener passes a quit flag
				// and true.
				myFragment.openTopic(index, false, false);
			}
		} else {
			int index = position - detailActivity.listView.getHeaderViewsCount();
			if (index >= 0 && index < detailActivity.talks.size()) {
				// The index in talks is passed along with the talk itself.
				detailActivity.onAction(TalkAction.comment, detailActivity.talks.get(index), index);
			}
		}
	}
}
