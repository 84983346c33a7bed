/*
 * Formats each privilege row as name, two spaces, then description, over a list chosen by the
 * caller.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;

import com.cn.nortenex.andengine.model.VipInfo;

import java.util.List;

import os.xiehou360.im.mei.adapter.TextListAdapter;

/**
 * 会员等级对比的特权列表（part 1 提升的特权，part 2 新增的特权）：每项为特权名称与描述。
 */
class VipCompareAdapter extends TextListAdapter {
	private final int part;

	VipCompareAdapter(Context context, List list, int part) {
		super(context, list);
		this.part = part;
	}

	@Override
	protected String getText(Object item) {
		if (item instanceof VipInfo) {
			VipInfo info = (VipInfo) item;
			// Only part 2 gets the prefix, e.g. name A and description B give 新增 A  B for part 2
			// and A  B for any other part.
			return (part == 2 ? "新增 " : "") + info.getRivilegeName() + "  " + info.getRivilegeDec();
		}
		return String.valueOf(item);
	}
}
