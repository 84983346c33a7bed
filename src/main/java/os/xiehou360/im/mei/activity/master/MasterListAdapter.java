package os.xiehou360.im.mei.activity.master;

import android.content.Context;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

/**
 * MasterRecommendAdapter over a list that its screen keeps: each notifyDataSetChanged shows that
 * list again (type as in MasterRecommendAdapter; 5 shows users only, with their last-online time).
 */
public class MasterListAdapter extends MasterRecommendAdapter {

	private List<UserInfo> shown;

	@SuppressWarnings("unchecked")
	public MasterListAdapter(Context context, int type, List list) {
		super(context, type);
		shown = list;
		getList().addAll(shown);
	}

	@Override
	public void notifyDataSetChanged() {
		if (shown != null && shown != getList()) {
			getList().clear();
			getList().addAll(shown);
		}
		super.notifyDataSetChanged();
	}
}
