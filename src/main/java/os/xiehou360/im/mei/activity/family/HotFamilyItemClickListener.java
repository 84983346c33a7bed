package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 点自己的家族：进家族信息（"familyInfo"）。
 */
class HotFamilyItemClickListener implements AdapterView.OnItemClickListener {

	private final FamilyHotFragment host;

	HotFamilyItemClickListener(FamilyHotFragment host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof FamilyInfo)) {
			return;
		}
		Intent intent = new Intent(host.getActivity(), FamilyInfoActivity.class);
		intent.putExtra("familyInfo", (FamilyInfo) item);
		host.startActivity(intent);
	}
}
