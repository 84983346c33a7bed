/*
 * Handles the replies to award-list requests on the handler's looper. Every message, whatever its
 * code, first clears isLoading and ends the pull spinner, so the list is not left loading.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

/**
 * 优秀专区的请求结果：43 为一页列表（arg2 为页码，第一页替换列表），100000 为失败（obj 为错误）。
 */
class awardHandler extends Handler {

	private final TopicAwardListActivity host;

	awardHandler(TopicAwardListActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		host.isLoading = false;
		host.listView.onRefreshComplete();
		if (msg.what == 43) {
			host.page = msg.arg2;
			if (host.page <= 1) {
				host.items.clear();
			}
			// A non-list obj counts as null: nothing is added, and there are no more pages.
			List list = msg.obj instanceof List ? (List) msg.obj : null;
			if (list != null) {
				host.items.addAll(list);
			}
			// More pages are assumed while full pages come back. With pageSize 20, a page of 20
			// items shows the footer, 12 hides it, and a missing list hides it too.
			host.hasMore = list != null && list.size() >= host.pageSize;
			host.listView.setFootViewVisit(host.hasMore ? View.VISIBLE : View.GONE);
			host.adapter.notifyDataSetChanged();
		} else if (msg.what == 100000) {
			host.listView.setFootViewVisit(View.GONE);
			// obj is cast to String. Other message codes get only the reset above.
			host.showError((String) msg.obj);
		}
	}
}
