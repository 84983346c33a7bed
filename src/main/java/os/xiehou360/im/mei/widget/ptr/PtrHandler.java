package os.xiehou360.im.mei.widget.ptr;

import android.view.View;

/**
 * 下拉刷新的业务回调：能否开始下拉，以及开始刷新。
 */
public interface PtrHandler {

	/** 内容已在顶部、可以下拉时返回true */
	public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

	/** 松手超过刷新位置后调用，数据回来后调用frame.refreshComplete() */
	public void onRefreshBegin(final PtrFrameLayout frame);
}
