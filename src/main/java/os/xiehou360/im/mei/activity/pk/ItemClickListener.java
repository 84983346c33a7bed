/*
 * Item click handler for the PK reminder list; any row, including a header, finishes the page with
 * RESULT_OK.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点一条 PK 提醒：回到我的 PK 列表（RESULT_OK，列表回到顶上并清掉提醒数）。
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
	private Activity activity;

	public ItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
