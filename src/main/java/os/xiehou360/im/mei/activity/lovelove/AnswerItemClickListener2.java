/*
 * Opens the detail screen for a tapped answered question and waits for its result under request
 * code 1211.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.nortenex.andengine.model.GuessInfo;

/** 点一项：打开那题的详情 */
class AnswerItemClickListener2 implements AdapterView.OnItemClickListener {
	private final LoveLoveAnswerFragment fragment;

	AnswerItemClickListener2(LoveLoveAnswerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows come first in the list; with one header, position 1 is answerList index 0.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// Taps on headers or on rows past the list end fall outside the range and are ignored.
		if (index < 0 || index >= fragment.answerList.size()) {
			return;
		}
		GuessInfo info = (GuessInfo) fragment.answerList.get(index);
		Intent intent = new Intent(fragment.getActivity(), LoveLoveDetailInfoNewModeActivity.class);
		intent.putExtra("love_love_id", info.getId());
		fragment.startActivityForResult(intent, 1211);
	}
}
