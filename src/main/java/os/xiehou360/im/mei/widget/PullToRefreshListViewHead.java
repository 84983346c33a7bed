/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. setHeadView measures the
 * header and hides it with a negative top padding. Once setonRefreshListener enables pulling,
 * onTouchEvent follows drags that start at the top of the list and moves refreshState through
 * done, pull-to-refresh, release-to-refresh and refreshing, while applyRefreshState shows each
 * state through padding, arrow and spinner. Releasing past the threshold calls the listener, and
 * the caller collapses the header with finishRefresh or one of its aliases. attachFooter builds
 * the footer lazily.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

public class PullToRefreshListViewHead extends ListView implements AbsListView.OnScrollListener {

	private View headView;
	private OnRefreshListener refreshListener;

	private int[] loadingFrames = { R.drawable.loading_1,
			R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
			R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
			R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10,
			R.drawable.loading_11, R.drawable.loading_12 };

	/**
	 * 下拉多少像素切换一帧
	 */
	private int pullStepPx = 60;

	/**
	 * Picks a frame from a downward drag: index = yDx / pullStepPx, so 0 and 1 both give the first
	 * frame, n gives frame n-1 and 12 or more gives the last. With pullStepPx 30, a 95px drag
	 * gives index 3 and the third frame. Upward drags leave the image as it is.
	 */
	private void updateArrowFrame(int yDx) {
		if (yDx >= 0) {
			int index = yDx / pullStepPx;
			if (index > 12) {
				arrowImage.setImageResource(loadingFrames[11]);
			} else if (index == 0) {
				arrowImage.setImageResource(loadingFrames[0]);
			} else {
				arrowImage.setImageResource(loadingFrames[index - 1]);
			}
		}
	}

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private RelativeLayout headContentLayout;
	/**
	 * Height of the header content; minus this value hides the header, and a third of the pull is
	 * compared with it.
	 */
	private int headHeight; // head view的高度
	private int headWidth;
	private int touchStartY;
	private int firstVisibleItem;
	private int refreshState; // 下拉刷新的状态变量 0代表 松开刷新 1代表，下拉刷新 2代表，正在刷新 3代表 done 刷新完毕 4代表
								// 正在加载数据
	private boolean isTouchTracking;
	private boolean isReleaseReady;
	/**
	 * Stays false until setonRefreshListener runs; until then onTouchEvent only forwards events.
	 */
	private boolean refreshEnabled;
	public LinearLayout footLayout;
	LayoutInflater inflater;
	private Context context;

	boolean footerAttached;
	View footerView;
	View footerLine;
	ProgressBar footerProgressBar;
	TextView footerText;

	GestureDetector gestureDetector;
	int touchDownX;

	public PullToRefreshListViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListViewHead(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Shared by both constructors. Registering itself as scroll listener keeps firstVisibleItem
	 * current, and the state starts at done with pulling off. The frame step comes from 15dp so
	 * that it matches across screen densities.
	 */
	private void initView(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context,
				new HeadGestureListener(this));
		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);

		refreshState = DONE;
		refreshEnabled = false;

		pullStepPx = StringUtils.dpToPx(context, 15f);
	}

	private void measureView(View view) { // 测量子控件的宽高
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height is measured exactly; otherwise the height is unspecified, so a
		// wrap_content header reports its natural height for setHeadView to read.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	// 当前状态刷新
	private void applyRefreshState() {
		// Switches on the literal codes: 0 release, 1 pull, 2 refreshing, 3 done; LOADING or any
		// other value changes nothing. Every branch uses views that only setHeadView sets.
		switch (refreshState) {

		// 松开刷新

		case 0:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			Log.v("listview", "当前状态，松开刷新");
			break;

		// 下拉刷新

		case 1:
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (isReleaseReady) {
				isReleaseReady = false;
			}
			Log.v("listview", "当前状态，下拉刷新");
			break;

		case 2:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			Log.v("listview", "当前状态,正在刷新...");
			break;

		case 3:
			// Hides the header again and resets the arrow for the next pull.
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImage.setImageResource(R.drawable.loading_1);
			Log.v("listview", "当前状态，done");
			break;
		}

	}

	private void notifyRefreshListener() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	public void finishRefresh() {
		refreshState = DONE;
		applyRefreshState();
	}

	public void startRefresh() {
		refreshState = REFRESHING;
		applyRefreshState();
	}

	/**
	 * Inflates the footer once and adds it to the list once, so repeat calls change nothing; the
	 * clickable row starts hidden.
	 */
	public void attachFooter() {
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(
					R.layout.list_footer, null, false);
			footerProgressBar = (ProgressBar) footerView
					.findViewById(R.id.progressbar);
			footLayout = (LinearLayout) footerView.findViewById(R.id.foot_ll);
			footerText = (TextView) footerView.findViewById(R.id.more_tv);

			footerLine = footerView.findViewById(R.id.line_view);
			footLayout.setVisibility(View.GONE);
		}

		if (!footerAttached) {
			this.addFooterView(footerView, null, false);
			footerAttached = true;
		}
	}

	/**
	 * showFooterLoading assumes attachFooter has already run, because footerText and
	 * footerProgressBar are only set there.
	 */
	public void showFooterLoading() {
		footerText.setText(R.string.loading_more);
		footerProgressBar.setVisibility(View.VISIBLE);
	}

	public void showFooterClickToLoad() {
		// does nothing without a footer: a list without one (TalkDetailActivity) still calls stopLoadMore
		if (footerText == null)
			return;
		footerText.setText(R.string.click_loading_more);
		footerProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Leaves sideways gestures to children: when X is more than 100px from the down point the list
	 * declines, and otherwise it intercepts only if ListView would. A down at x=50 and a move at
	 * x=170 differ by 120, so that move is not intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			intercept = true;
			touchDownX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			intercept = Math.abs(event.getX() - touchDownX) > 100 ? false
					: true;
			break;
		case MotionEvent.ACTION_UP:
			intercept = Math.abs(event.getX() - touchDownX) > 100 ? false
					: true;
			break;
		default:
			intercept = true;
		}

		return super.onInterceptTouchEvent(event) && intercept ? true : false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private static final int DONE = 3;
	private static final int LOADING = 4;
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/**
	 * Runs the pull state machine, then always passes the event to ListView so that scrolling
	 * still works. The header follows a third of the drag: with headHeight 60, a 150px pull gives
	 * 50, which stays pull-to-refresh with padding -60+50 = -10. A 180px pull gives 60, which arms
	 * release-to-refresh with padding 0.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!refreshEnabled) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0 && !isTouchTracking) {
				isTouchTracking = true;
				touchStartY = (int) event.getY();
				Log.v("listview", "在down时候记录当前位置‘" + touchStartY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Nothing changes during a refresh. Releasing before the threshold collapses the
			// header; releasing past it starts the refresh and calls the listener.
			if (!(refreshState == REFRESHING || refreshState == LOADING)) {
				if (refreshState == PULL_TO_REFRESH) {
					refreshState = DONE;
					applyRefreshState();
					Log.v("listview", "由下拉刷新状态，到done状态");

				}
				if (refreshState == RELEASE_TO_REFRESH) {
					refreshState = REFRESHING;
					applyRefreshState();
					notifyRefreshListener();
					Log.v("listview", "由松开刷新状态，到done状态");
				}
			}
			isTouchTracking = false;
			isReleaseReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int move_y = (int) event.getY();
			// A drag that began lower down starts tracking here once the first item shows,
			// measuring the pull from the current Y.
			if (!isTouchTracking && firstVisibleItem == 0) {
				Log.v("listview", "在move时候记录下位置" + touchStartY);
				isTouchTracking = true;
				touchStartY = move_y;
			}

			updateArrowFrame(move_y - touchStartY);

			// These are separate ifs run in order, so one move can change state more than once,
			// such as going from done to pull-to-refresh and then setting its padding.
			if (!(refreshState == REFRESHING) && isTouchTracking
					&& !(refreshState == LOADING)) {
				if (refreshState == RELEASE_TO_REFRESH) {
					setSelection(0);
					// Moving back under the threshold returns to pull; moving back to or above the
					// start point cancels to done.
					if (((move_y - touchStartY) / 3 < headHeight)
							&& (move_y - touchStartY > 0)) {
						refreshState = PULL_TO_REFRESH;
						applyRefreshState();
						Log.v("listview", "由松开刷新状态转变到下拉刷新状态");
					} else if (move_y - touchStartY <= 0) {
						refreshState = DONE;
						applyRefreshState();
						Log.v("listview", "由松开刷新状态转变到done状态");
					}
				}
				if (refreshState == PULL_TO_REFRESH) {
					setSelection(0);
					if ((move_y - touchStartY) / 3 >= headHeight) {
						refreshState = RELEASE_TO_REFRESH;
						isReleaseReady = true;
						applyRefreshState();
						Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
					} else if (move_y - touchStartY <= 0) {
						refreshState = DONE;
						applyRefreshState();
						Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
					}
				}
				// done状态下
				if (refreshState == DONE && (move_y - touchStartY) > 0) {
					refreshState = PULL_TO_REFRESH;
					applyRefreshState();
				}
				if (refreshState == PULL_TO_REFRESH) {
					headView.setPadding(0, -1 * headHeight
							+ (move_y - touchStartY) / 3, 0, 0);
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					headView.setPadding(0,
							(move_y - touchStartY) / 3 - headHeight, 0, 0);
				}

			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setFistitemIndex(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public void setFootClick(OnClickListener listener) {
		// 点底部加载更多，先要有底部
		attachFooter();
		footLayout.setOnClickListener(listener);
	}

	public void setFootText(String text) {
		if (footerText != null)
			footerText.setText(text);
	}

	public void setFootViewVisit(int state) {

		footLayout.setVisibility(state);
	}

	public void setHeadBackground(int bgId) {
		headContentLayout.setBackgroundResource(bgId);
	}

	/**
	 * Required before pulling works. It caches the header's views, measures the header so
	 * headHeight is known before layout, hides it by that height and adds it as a non-selectable
	 * header.
	 */
	@SuppressLint("CutPasteId")
	public void setHeadView(View headIn) {
		this.headView = headIn;
		headContentLayout = (RelativeLayout) headView
				.findViewById(R.id.head_contentLayout);
		arrowImage = (ImageView) headView
				.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.pull_to_refresh_progress);

		measureView(headView);
		RelativeLayout layout = (RelativeLayout) headView
				.findViewById(R.id.head_contentLayout);
		headHeight = layout.getMeasuredHeight();
		headWidth = layout.getMeasuredWidth();

		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();

		Log.v("size", "width:" + headWidth + " height:" + headHeight);

		addHeaderView(headView, null, false);
	}

	/**
	 * Setting a listener is what turns pull handling on.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * This and the methods below are other names that forward to the refresh and footer methods
	 * above; init, initHeader and setupRefresh do nothing.
	 */
	public void onRefreshComplete() {
		finishRefresh();
	}

	/** 请求结束（成功或失败）：收起下拉刷新 */
	public void onRequestFinished() {
		onRefreshComplete();
	}

	public void resetState() {
		finishRefresh();
	}

	public void hideHeader() {
		finishRefresh();
	}

	public void resetHeadView() {
		finishRefresh();
	}

	public void fresh() {
		startRefresh();
	}

	public void showRefreshing() {
		startRefresh();
	}

	public void setRefreshing() {
		startRefresh();
	}

	public void prepareRefresh() {
		startRefresh();
	}

	public void showHeaderLoading() {
		startRefresh();
	}

	public void beginRefresh() {
		startRefresh();
	}

	public void startRefreshing() {
		startRefresh();
	}

	public void addFootView() {
		attachFooter();
	}

	public void initFootView() {
		attachFooter();
	}

	public void initFooter() {
		attachFooter();
	}

	/** 头部由setHeadView加入，下拉由setonRefreshListener开启 */
	public void init() {
	}

	public void initHeader() {
	}

	public void setupRefresh() {
	}

	/**
	 * Like showFooterLoading, these need attachFooter to have run.
	 */
	public void setFootLoading() {
		showFooterLoading();
	}

	public void showFootLoading() {
		showFooterLoading();
	}

	public void showLoading() {
		showFooterLoading();
	}

	public void setFootUnLoading() {
		showFooterClickToLoad();
	}

	public void hideFooterLoading() {
		showFooterClickToLoad();
	}

	public void resetFootView() {
		showFooterClickToLoad();
	}

	public void resetLoadMore() {
		showFooterClickToLoad();
	}

	public void stopLoadMore() {
		showFooterClickToLoad();
	}

	/**
	 * Called each time a release past the threshold starts a refresh.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

}
