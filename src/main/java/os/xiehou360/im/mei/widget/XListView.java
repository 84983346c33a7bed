package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 可下拉刷新、上拉加载更多的列表：下拉松开回调IXListViewListener.onRefresh()，stopRefresh()收起；
 * 允许上拉加载时底部显示"加载更多"，点击（或开启自动加载时滚到底部）回调onLoadMore()，
 * stopLoadMore()结束加载。
 */
public class XListView extends PullToRefreshListView {

	private IXListViewListener xListViewListener;
	private boolean pullLoadEnable;
	private boolean autoLoadEnable;
	private boolean loadingMore;

	public XListView(Context context) {
		super(context);
		initXListView();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initXListView();
	}

	private void initXListView() {
		super.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (xListViewListener != null) {
					xListViewListener.onRefresh();
				}
			}
		});
		setFootClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		xListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		setRefreshable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			loadingMore = false;
		}
		setFootUnLoading();
		setFootViewVisit(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	/** 显示刷新头部并回调onRefresh() */
	public void autoRefresh() {
		fresh();
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFootUnLoading();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		setFootLoading();
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (autoLoadEnable && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
