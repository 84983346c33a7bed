/*
 * Long-press handler for a reminder row. It converts the list position into an index into messages
 * and asks for confirmation to delete that one entry.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 长按一条 PK 提醒：问要不要删掉它（位置去掉列表头）。
 */
public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private PKMessageActivity activity;

	public ItemLongClickListener(Activity activity) {
		this.activity = (PKMessageActivity) activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows come before the data rows; with 1 header, position 3 becomes index 2, and a
		// press on the header gives -1, which the check below ignores.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index >= 0 && activity.messages != null && index < activity.messages.size()) {
			activity.showClearDialog(false, index);
		}
		// Returns true even when nothing is shown, so the long press is consumed and no ordinary
		// click follows it.
		return true;
	}
}
