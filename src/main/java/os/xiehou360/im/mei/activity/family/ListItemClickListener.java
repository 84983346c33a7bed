/*
 * Opens the family info screen for a tapped search result, passing the FamilyInfo under the
 * "familyInfo" extra. Rows that are not FamilyInfo, null included, do nothing.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 点家族搜索结果中的家族：进家族信息（"familyInfo"）。
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

	private final FamilyListActivity host;

	ListItemClickListener(FamilyListActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof FamilyInfo)) {
			return;
		}
		Intent intent = new Intent(host, FamilyInfoActivity.class);
		intent.putExtra("familyInfo", (FamilyInfo) item);
		host.startActivity(intent);
	}
}
