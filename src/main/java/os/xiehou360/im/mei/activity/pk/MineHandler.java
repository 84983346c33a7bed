/*
 * Handler for answers to the My PK list request. Each message ends the pull-to-refresh state and
 * removes the loading footer. On 6049 the parsed list goes into the adapter, and paging state is
 * updated from the page number in arg1. On 100000 the error text is shown.
 */
package os.xiehou360.im.mei.activity.pk;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的 PK 列表的回答：6049 的 "list" 进列表（arg1 为页号，第 1 页换掉原来的），下次取下一页；
 * 不满 15 条就不再加载；what 100000 为失败。
 */
public class MineHandler extends Handler {
	private PKMineFragment fragment;

	public MineHandler(Fragment fragment) {
		this.fragment = (PKMineFragment) fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null) {
			return;
		}
		// Runs for every code, failures included, so the refresh spinner and footer never stay
		// visible after an answer.
		fragment.listView.onRefreshComplete();
		fragment.listView.removeFootView();
		if (msg.what == 6049) {
			List<JSONObject> list = PKBroadHandler.parseList(msg.obj);
			fragment.adapter.setData(list, msg.arg1 > 1);
			// A full page has 15 rows. If page 2 returns 15 rows, canLoadMore stays true and
			// pageIndex becomes 3; if it returns 7, no further page is requested. A failure
			// changes neither value.
			fragment.canLoadMore = list.size() >= 15;
			fragment.pageIndex = msg.arg1 + 1;
		} else if (msg.what == 100000) {
			Toast.makeText(fragment.getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
