package os.xiehou360.im.mei.activity.master;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * The master rank's answers: 2115 brings a page (arg1 = its number; page 1 replaces the list) as
 * the answer of mobileTeacher.list, whose "list" holds the masters; an empty page ends the loading;
 * 100000 brings an error text.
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
			List page = msg.obj instanceof List ? (List) msg.obj : parse(String.valueOf(msg.obj));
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

	/** The masters of the answer's "list" (as MasterOperation reads them), or null when it has none. */
	static List<UserInfo> parse(String answer) {
		try {
			JSONArray array = new JSONArray(new JSONObject(answer).optString("list", "[]"));
			List<UserInfo> list = new ArrayList<UserInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.parsingVisit(o);
				info.setStudentNum(o.optInt("studentNum", 0));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
