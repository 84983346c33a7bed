/*
 * Handler for answers to the ranking-list request. It ends the refresh state, then on 6046 loads
 * the parsed rows into the adapter and decides whether another page exists; on 100000 it shows the
 * error text. parseList is shared with MineHandler.
 */
package os.xiehou360.im.mei.activity.pk;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 颜值榜的回答：6046 的 "list" 进列表（arg1 为页号，第 1 页换掉原来的），不满 10 条就没有下一页；
 * what 100000 为失败，提示错误。
 */
public class PKBroadHandler extends Handler {
	private PKBroadFragment fragment;

	public PKBroadHandler(Fragment fragment) {
		this.fragment = (PKBroadFragment) fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null) {
			return;
		}
		// Runs for every answer code, so the refresh indicator and footer are always cleared.
		fragment.listView.onRefreshComplete();
		fragment.listView.removeFootView();
		if (msg.what == 6046) {
			List<JSONObject> list = parseList(msg.obj);
			fragment.adapter.setData(list, msg.arg1 > 1);
			// 10 rows make a full page, so a page of 10 keeps hasMore true and a page of 9 ends
			// paging.
			fragment.hasMore = list.size() >= 10;
		} else if (msg.what == 100000) {
			Toast.makeText(fragment.getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}

	/** 回答文字里的 "list" */
	static List<JSONObject> parseList(Object answer) {
		// Never returns null. Malformed JSON or a missing list gives an empty list, so a broken
		// answer for page 1 empties the list; a non-object element stops the loop and keeps the
		// rows read before it.
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONObject(String.valueOf(answer)).optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		} catch (Exception e) {
		}
		return list;
	}
}
