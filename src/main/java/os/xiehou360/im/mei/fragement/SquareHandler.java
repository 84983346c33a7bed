/*
 * Runs each message against the SquareFragment it was built with, reading and writing that
 * fragment's fields (broadcastList, hasMore, chatListView, guideLayout, squareMode) and calling
 * its static helpers to redraw. It does nothing once the fragment has no activity.
 */
package os.xiehou360.im.mei.fragement;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.model.FriendDinamic;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 广场标签页的消息：1703 列表（换掉当前列表），1704 结果（有列表时插到前面，否则显示回答的文字），
 * 100000 网络错误，5/123 滚到最新，6 置顶引导，120 特效动画
 */
class SquareHandler extends Handler {
	private final SquareFragment fragment;

	SquareHandler(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// A fragment without an activity is detached, so its views may already be gone and the
		// message is dropped.
		if (fragment.getActivity() == null) {
			return;
		}
		Object data;
		switch (msg.what) {
		case 1703:
			fragment.dismissLoading();
			fragment.chatListView.onRefreshComplete();
			data = msg.getData().getSerializable("broadlist");
			// The list is cleared before the payload is checked, so a payload that is not a List
			// leaves the list empty.
			fragment.broadcastList.clear();
			if (data instanceof List) {
				fragment.broadcastList.addAll((List) data);
			}
			// A full page is taken as 20 items: 20 loaded sets hasMore to true, 19 sets it to
			// false.
			fragment.hasMore = fragment.broadcastList.size() >= 20;
			// Re-renders the current mode with the replaced list.
			SquareFragment.switchMode(fragment, fragment.squareMode);
			break;
		case 1704:
			fragment.dismissLoading();
			fragment.chatListView.onRefreshComplete();
			data = msg.getData().getSerializable("broadlist");
			if (data instanceof List) {
				// An empty list is ignored, so the current broadcasts stay as they are.
				if (((List) data).size() > 0) {
					SquareFragment.insertBroadcasts(fragment, fragment.squareMode, (List) data);
				}
			} else if (data instanceof String) {
				XiehouApplication.getInstance().showToast((String) data);
			}
			break;
		case 100000:
			fragment.dismissLoading();
			fragment.chatListView.onRefreshComplete();
			break;
		case 5:
		case 123:
			fragment.scrollToLatest();
			break;
		case 6:
			fragment.guideLayout.setVisibility(View.VISIBLE);
			break;
		case 120:
			SquareFragment.showAnimationByType(fragment, (FriendDinamic) msg.obj, true);
			break;
		default:
			break;
		}
	}
}
