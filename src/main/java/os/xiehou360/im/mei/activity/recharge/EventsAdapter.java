/*
 * List adapter for the recharge reward entries. It turns each PayInfo into a line of text, chosen
 * by type; items of any other kind are shown with String.valueOf.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Context;

import com.cn.nortenex.andengine.model.PayInfo;

import java.util.List;

import os.xiehou360.im.mei.adapter.TextListAdapter;

/**
 * 充值奖励的列表（type 1 充值档位及赠送钻石，type 2 奖励说明）。
 */
class EventsAdapter extends TextListAdapter {
	private final int type;

	EventsAdapter(Context context, List list, int type) {
		super(context, list);
		this.type = type;
	}

	@Override
	protected String getText(Object item) {
		if (item instanceof PayInfo) {
			PayInfo info = (PayInfo) item;
			// For type 1, a price of 30 with an extra 5 shows as "30元  +5钻石"; any other type shows
			// the description.
			return type == 1 ? info.getPrice() + "元  +" + info.getExtra_diamond() + "钻石" : info.getDec();
		}
		return String.valueOf(item);
	}
}
