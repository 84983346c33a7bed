/*
 * Adds pull-down refresh to a ListView. init builds the header, measures it and hides it with
 * negative top padding. onTouchEvent follows a drag that starts with the header row at the top,
 * reveals a third of the finger distance and moves state between pull, release, refreshing and
 * done, while applyState updates the header for each state. Releasing far enough calls the
 * listeners, and the caller ends the refresh with onRefreshComplete. A lazily added footer serves
 * load-more.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 下拉刷新的ListView：头部在构造时加入并隐藏，下拉超过头部高度松开后回调OnRefreshListener.onRefresh()，
 * 数据回来后调用onRefreshComplete()收起头部。底部"加载更多"由addFootView()加入。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * State codes: a pull sets 1 or 0 by distance, releasing at 0 moves to 2 while the refresh
	 * runs, and 3 is idle with the header hidden; getState returns these numbers.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private int[] loadingFrames = { R.drawable.loading_1,
			R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
			R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
			R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10,
			R.drawable.loading_11, R.drawable.loading_12 };

	private Context context;
	private View headView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private int headHeight;
	private int pullStepPx;

	private int state = DONE;
	private boolean refreshable = true;
	/**
	 * Set when a gesture starts with the header row first visible; touchStartY is the y the pull
	 * distance is measured from.
	 */
	private boolean isTouchTracking;
	private int touchStartY;
	private int firstVisibleItem;
	private OnRefreshListener onRefreshListener;
	private RefreshListener refreshListener;
	private AbsListView.OnScrollListener scrollListener;

	private View footerView;
	private LinearLayout footLayout;
	private ProgressBar footerProgressBar;
	private TextView footerText;
	private boolean footerAttached;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		pullStepPx = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
		super.setOnScrollListener(this);

		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImage = (ImageView) headView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);
		// The header has no parent yet, so it is measured by hand to learn its height before any
		// layout.
		measureView(headView);
		RelativeLayout content = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		// Uses the content layout's height when the header has one, else the whole header's.
		headHeight = content != null ? content.getMeasuredHeight() : headView.getMeasuredHeight();
		// A top padding of minus the full height keeps the header just out of sight above the
		// first row.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		addHeaderView(headView, null, false);
		state = DONE;
	}

	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With no layout params, match-parent width and wrap-content height are assumed. A parent
		// spec of 0 is UNSPECIFIED, so the width is unconstrained; a fixed height is used exactly,
		// otherwise the view takes its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	private void updateArrowFrame(int yDx) {
		if (yDx >= 0 && arrowImage != null) {
			// With 30 px steps: 0 to 59 px show the first frame, 90 px shows the third, and 360 px
			// or more stays on the twelfth; negative distances change nothing.
			int index = yDx / pullStepPx;
			if (index >= loadingFrames.length) {
				index = loadingFrames.length;
			}
			arrowImage.setImageResource(loadingFrames[index == 0 ? 0 : index - 1]);
		}
	}

	private void applyState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
		case PULL_TO_REFRESH:
			if (arrowImage != null)
				arrowImage.setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			if (arrowImage != null)
				arrowImage.setVisibility(View.GONE);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Hides the header again and resets the image to the first frame; the image's
			// visibility is left alone, and the next pull makes it visible.
			headView.setPadding(0, -1 * headHeight, 0, 0);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (arrowImage != null)
				arrowImage.setImageResource(R.drawable.loading_1);
			break;
		}
		headView.invalidate();
	}

	/**
	 * Both listener kinds may be set; OnRefreshListener is called first, then RefreshListener.
	 */
	private void notifyRefresh() {
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!refreshable || (onRefreshListener == null && refreshListener == null)) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is tracked only if it begins with the header row at the top.
			if (firstVisibleItem == 0 && !isTouchTracking) {
				isTouchTracking = true;
				touchStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) event.getY();
			if (!isTouchTracking && firstVisibleItem == 0) {
				isTouchTracking = true;
				touchStartY = moveY;
			}
			// While refreshing, further pulls are ignored until onRefreshComplete.
			if (state == REFRESHING || !isTouchTracking)
				break;
			int dy = moveY - touchStartY;
			updateArrowFrame(dy);
			// Moving back above the start point hides the header again.
			if (dy <= 0) {
				if (state != DONE) {
					state = DONE;
					applyState();
				}
				break;
			}
			setSelection(0);
			// 阻尼：手指移动距离的三分之一
			state = dy / 3 >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			applyState();
			// With headHeight 60: a 120 px drag gives padding -20 and PULL_TO_REFRESH; 180 px
			// gives 0 and RELEASE_TO_REFRESH; 300 px gives 40, pushing the header 40 px lower.
			headView.setPadding(0, dy / 3 - headHeight, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the header height hides it; past it, the header stays fully shown
			// and the listeners are called.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				applyState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				applyState();
				notifyRefresh();
			}
			isTouchTracking = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Records the first visible item, with the header row counted as item 0, before passing
		// the call on.
		this.firstVisibleItem = firstVisibleItem;
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	/** 调用者的滚动监听与本控件的首项跟踪并存 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Passing null clears only the forwarded listener; the list stays registered as its own.
		if (l == this) {
			super.setOnScrollListener(l);
		} else {
			scrollListener = l;
		}
	}

	/**
	 * A literal null matches both overloads and needs a cast to compile.
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setonRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/**
	 * Like initRefresh, setupRefresh and the header and init aliases below, this only sets
	 * refreshable to true; the header already exists from construction.
	 */
	public void enableRefresh() {
		setRefreshable(true);
	}

	public void disableRefresh() {
		setRefreshable(false);
	}

	public void initRefresh() {
		setRefreshable(true);
	}

	public void setupRefresh() {
		setRefreshable(true);
	}

	/** 头部在构造时已加入 */
	public void initHeaderView() {
		setRefreshable(true);
	}

	public void initHeader() {
		setRefreshable(true);
	}

	public void setupHeader() {
		setRefreshable(true);
	}

	public void initView() {
		setRefreshable(true);
	}

	public void init() {
		setRefreshable(true);
	}

	/** 显示刷新中的头部（不回调监听，由调用者自己发请求） */
	public void fresh() {
		// Shows the header in refreshing state and scrolls to the top so it is visible; the
		// methods below that call fresh do the same.
		state = REFRESHING;
		applyState();
		setSelection(0);
	}

	public void setRefreshing() {
		fresh();
	}

	public void showRefreshing() {
		fresh();
	}

	public void showHeaderRefreshing() {
		fresh();
	}

	public void showHeaderRefresh() {
		fresh();
	}

	public void showRefreshHeader() {
		fresh();
	}

	public void startRefresh() {
		fresh();
	}

	public void startRefreshing() {
		fresh();
	}

	public void prepareForRefresh() {
		fresh();
	}

	public void prepareRefresh() {
		fresh();
	}

	/** 刷新结束，头部回到隐藏状态 */
	public void onRefreshComplete() {
		// Must follow every refresh: while state stays REFRESHING, new pulls are ignored.
		state = DONE;
		applyState();
	}

	/** hasMore为true时显示底部"加载更多"，否则隐藏 */
	public void onRefreshComplete(boolean hasMore) {
		onRefreshComplete();
		// The footer is touched only if it was already created.
		if (footLayout != null)
			setFootViewVisit(hasMore ? View.VISIBLE : View.GONE);
	}

	public void setOnRefreshComplete() {
		onRefreshComplete(false);
	}

	public void refreshComplete() {
		onRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		onRefreshComplete();
	}

	public void onLoadComplete() {
		// Unlike onRefreshComplete(boolean), this creates the footer if needed and resets it to
		// the click-to-load text without changing its visibility.
		onRefreshComplete();
		setFootUnLoading();
	}

	public void onFooterLoadComplete() {
		setFootUnLoading();
	}

	/**
	 * Returns the private codes 0 to 3, e.g. 2 while refreshing and 3 when idle.
	 */
	public int getState() {
		return state;
	}

	public void setLastUpdatetime(String time) {
		// Only stored as the header's content description; no text on screen changes.
		headView.setContentDescription(time);
	}

	public void setTiptext(String text) {
		headView.setContentDescription(text);
	}

	public void setFistitemIndex(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/** 加入底部（只加一次），初始隐藏 */
	public void addFootView() {
		// Inflated once and kept, even after removeFootView, so it can be attached again.
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null, false);
			footLayout = (LinearLayout) footerView.findViewById(R.id.foot_ll);
			footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
			footerText = (TextView) footerView.findViewById(R.id.more_tv);
			footLayout.setVisibility(View.GONE);
		}
		if (!footerAttached) {
			addFooterView(footerView, null, false);
			footerAttached = true;
		}
	}

	public void removeFootView() {
		if (footerAttached) {
			removeFooterView(footerView);
			footerAttached = false;
		}
	}

	/**
	 * This and the five aliases after it only make sure the footer exists; they do not change its
	 * visibility.
	 */
	public void initFooter() {
		addFootView();
	}

	public void initFooterView() {
		addFootView();
	}

	public void initFootView() {
		addFootView();
	}

	public void setupFooter() {
		addFootView();
	}

	public void initLoadMore() {
		addFootView();
	}

	public void enableLoadMore() {
		addFootView();
	}

	public void setFootViewVisit(int visibility) {
		addFootView();
		footLayout.setVisibility(visibility);
	}

	public boolean isFootVisit() {
		// False when the footer was never created.
		return footLayout != null && footLayout.getVisibility() == View.VISIBLE;
	}

	public void showFooter() {
		setFootViewVisit(View.VISIBLE);
	}

	public void showFootView() {
		setFootViewVisit(View.VISIBLE);
	}

	/** 底部显示"正在加载" */
	public void setFootLoading() {
		setFootViewVisit(View.VISIBLE);
		footerText.setText(R.string.loading_more);
		footerProgressBar.setVisibility(View.VISIBLE);
	}

	public void showFooterLoading() {
		setFootLoading();
	}

	public void showFootLoading() {
		setFootLoading();
	}

	public void showLoading() {
		setFootLoading();
	}

	/** 底部显示"点击加载更多" */
	public void setFootUnLoading() {
		addFootView();
		footerText.setText(R.string.click_loading_more);
		footerProgressBar.setVisibility(View.GONE);
	}

	/** 加载结束并隐藏底部 */
	public void setFootUnLoading2() {
		setFootUnLoading();
		footLayout.setVisibility(View.GONE);
	}

	public void setFootText(String text) {
		addFootView();
		footerText.setText(text);
	}

	public void setFootClick(OnClickListener listener) {
		addFootView();
		// The listener is on the inner layout, which takes no touches while it is gone.
		footLayout.setOnClickListener(listener);
	}

	/**
	 * Both interfaces have the same single method; each has its own setter and field, so one of
	 * each can be set at once.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface RefreshListener {
		public void onRefresh();
	}
}
