/*
 * One-line name rows on top of TextListAdapter: a UserInfo item shows getName(), and anything else
 * shows String.valueOf.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

/**
 * 隐身侦测名单：每项为一人的名字。
 */
public class StealthListAdapter extends TextListAdapter {

	public StealthListAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	protected String getText(Object item) {
		return item instanceof UserInfo ? ((UserInfo) item).getName() : String.valueOf(item);
	}
}
