/*
 * On a footer tap, shows the footer's loading state and requests page pageIndex + 1, but only
 * while no request is running and more pages remain.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.View;

/**
 * 基金记录的“加载更多”：没有请求在途且还有下一页时取下一页。
 */
class FundFootClickListener implements View.OnClickListener {

	private final FamilyFundActivity host;

	FundFootClickListener(FamilyFundActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (!host.isLoading && host.hasMore) {
			host.listView.showFootLoading();
			host.loadTradeRecords(host.pageIndex + 1, false);
		}
	}
}
