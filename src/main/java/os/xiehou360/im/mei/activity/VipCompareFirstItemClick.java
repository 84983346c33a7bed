/*
 * Shared click handling for both privilege lists on VipCompareActivity; VipCompareSecondItemClick
 * inherits it unchanged.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.VipInfo;

/**
 * VipCompareActivity 的特权列表：点一项打开该特权的介绍页（VipWebviewActivity，带 "vipInfo" 与自己的 "myVipInfo"）。
 */
class VipCompareFirstItemClick implements AdapterView.OnItemClickListener {
	private final VipCompareActivity activity;

	VipCompareFirstItemClick(VipCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof VipInfo) {
			Intent it = new Intent(activity, VipWebviewActivity.class);
			it.putExtra("vipInfo", (VipInfo) item);
			// activity.vipInfo is read at click time, so the page receives whatever the activity
			// holds then.
			it.putExtra("myVipInfo", activity.vipInfo);
			activity.startActivity(it);
		}
	}
}
