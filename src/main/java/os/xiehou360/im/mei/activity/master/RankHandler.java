package os.xiehou360.im.mei.activity.master;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * The master rank's answers: 2115 brings a page (arg1 = its number; page 1 replaces the list), an
 * empty page ends the loading; 100000 brings an error text.
 */
public class RankHandler extends Handler {

	private MasterRankListActivity activity;

	public RankHandler(MasterRankListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		activity.isLoading = false;
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case 2115:
			List page = (List) msg.obj;
			if (msg.arg1 <= 1)
				activity.rankList.clear();
			if (page != null)
				activity.rankList.addAll(page);
			activity.pageIndex = msg.arg1;
			activity.hasMore = page != null && !page.isEmpty();
			activity.rankAdapter.notifyDataSetChanged();
			activity.rankListView.onRefreshComplete(activity.hasMore);
			break;
		case 100000:
			activity.rankListView.onRefreshComplete(activity.hasMore);
			if (msg.obj != null)
				XiehouApplication.getInstance().showToast(msg.obj.toString());
			break;
		default:
			break;
		}
	}
}
