/*
 * Applies fund record pages (4006) to the host: page 1 replaces the list and later pages are
 * appended. It then sets pageIndex and hasMore, dedupes the names, redraws and sets the footer. On
 * error 100000 it hides the footer and shows the message.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 基金记录的回答（4006，arg1 为页码）：第 1 页替换列表，其后的页接在后面；满一页（pageSize）时认为还有下一页。
 * 失败（100000）时提示错误。
 */
class FamilyFundHandler extends Handler {

	private final FamilyFundActivity host;

	FamilyFundHandler(FamilyFundActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		// Loading and the pull header are reset on every answer, errors included.
		host.isLoading = false;
		host.listView.onRefreshComplete();
		if (msg.what == 100000) {
			host.listView.setFootViewVisit(View.GONE);
			if (msg.obj != null) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			return;
		}
		// Other codes, or a result that is not a List, change nothing.
		if (msg.what == 4006 && msg.obj instanceof List) {
			List page = (List) msg.obj;
			if (msg.arg1 == 1) {
				host.records.clear();
			}
			host.records.addAll(page);
			host.pageIndex = msg.arg1;
			// With pageSize 20, a full page of 20 means there may be more; a page of 7 ends
			// paging.
			host.hasMore = page.size() >= host.pageSize;
			// Runs after the append, so names are deduped across every page loaded so far.
			host.filterDuplicateNames();
			host.adapter.notifyDataSetChanged();
			host.listView.setFootViewVisit(host.hasMore ? View.VISIBLE : View.GONE);
		}
	}
}
