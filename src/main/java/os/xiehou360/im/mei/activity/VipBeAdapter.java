/*
 * Reads its rows from VipBeActivity.dataList on every call instead of holding a list, so a
 * replaced dataList is seen after notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity;

import com.cn.nortenex.andengine.model.VipInfo;

import java.util.List;

import os.xiehou360.im.mei.adapter.TextListAdapter;

/**
 * 成为会员的列表（VipBeActivity.dataList，加载后会换成新的列表）：每项为会员类型的标题与价格。
 */
class VipBeAdapter extends TextListAdapter {
	private final VipBeActivity activity;

	VipBeAdapter(VipBeActivity activity) {
		super(activity, null);
		this.activity = activity;
	}

	@Override
	protected List getList() {
		return activity.dataList;
	}

	@Override
	protected String getText(Object item) {
		if (item instanceof VipInfo) {
			VipInfo info = (VipInfo) item;
			// Two spaces separate title and price, e.g. title Gold and price 30 give Gold  30钻石.
			return info.getTitle() + "  " + info.getPrice() + "钻石";
		}
		return String.valueOf(item);
	}
}
