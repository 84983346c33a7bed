/*
 * A ListView subclass that adds only constructors and a listener type to PullToRefreshListView;
 * all pull-to-refresh behavior is inherited.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表：顶部下拉时回调OnRefreshListener.onRefresh()加载更早的消息，
 * onRefreshComplete()收起头部；setRefreshable(false)表示没有更早的消息可拉。
 */
public class ChatListView extends PullToRefreshListView {

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 下拉加载更早消息的回调 */
	public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}
}
