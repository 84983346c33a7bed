/*
 * Opens a tapped item of the followed list through GuessAdapter.open.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** 关注列表点一项：打开它（见 GuessAdapter.open），列表的头部不算 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final LoveLoveAttentFragment fragment;

	ItemClickListener(LoveLoveAttentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows precede the items, so a tap on a header gives a negative index and is
		// ignored, as are positions past the adapter's count.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index >= 0 && index < fragment.adapter.getCount()) {
			fragment.adapter.open(fragment.adapter.getItem(index));
		}
	}
}
