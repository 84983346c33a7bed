/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. setHeadView measures the
 * header and hides it behind a negative top padding. After setonRefreshListener enables pulling,
 * onTouchEvent tracks drags that begin at the top, moves refreshState through done,
 * pull-to-refresh, release-to-refresh and refreshing, and applyRefreshState shows each state
 * through padding, arrow and spinner. A drag from done starts a pull only while the accumulated
 * scrollOffset is not negative. attachFooter inflates the footer lazily, detachFooter removes it,
 * and its text toggles between loading and click-to-load.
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

public class PullToRefreshListViewHead2 extends ListView implements AbsListView.OnScrollListener {

	private View headView;
	private OnRefreshListener refreshListener;
	private int[] loadingFrames = { R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3,
			R.drawable.loading_4, R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8,
			R.drawable.loading_9, R.drawable.loading_10, R.drawable.loading_11, R.drawable.loading_12 };
	private int pullStepPx = 60;

	/**
	 * Frame index is yDx / pullStepPx: 0 and 1 show the first frame, n shows frame n-1, and 12 or
	 * more shows the last. With pullStepPx 45, a 100px drag gives index 2 and the second frame.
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
	private int headHeight;
	private int headWidth;
	private int touchStartY;
	private int firstVisibleItem;
	private int refreshState;
	private boolean isTouchTracking;
	private boolean isReleaseReady;
	/**
	 * Stays false until setonRefreshListener runs, and until then touches go straight to ListView.
	 */
	private boolean refreshEnabled;
	public LinearLayout footLayout;
	LayoutInflater inflater;
	private Context context;
	/**
	 * Running total of drag displacement, added to only while the last row is off screen and
	 * cleared when a pull starts from done; a negative total keeps done from starting a pull.
	 */
	private int scrollOffset = 0;

	boolean footerAttached;
	View footerView;
	View footerLine;
	ProgressBar footerProgressBar;
	TextView footerText;

	GestureDetector gestureDetector;
	int touchDownX;

	public PullToRefreshListViewHead2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListViewHead2(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Shared by both constructors. Being its own scroll listener keeps firstVisibleItem current,
	 * the state starts at done with pulling off, and the frame step is 15dp in pixels.
	 */
	private void initView(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);

		refreshState = DONE;
		refreshEnabled = false;

		pullStepPx = StringUtils.dpToPx(context, 15f);
	}

	/**
	 * A positive layout height is measured exactly; otherwise the height is unspecified, so a
	 * wrap_content header reports its natural height. Missing LayoutParams are treated as
	 * match_parent by wrap_content.
	 */
	private void measureView(View view) { // 测量子控件的宽高
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	// 当前状态刷新
	private void applyRefreshState() {
		// Switches on the literal codes 0 release, 1 pull, 2 refreshing and 3 done; LOADING
		// changes nothing. The branches need the views that setHeadView sets.
		switch (refreshState) {

		// 松开刷新

		case 0:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		// 下拉刷新

		case 1:
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (isReleaseReady) {
				isReleaseReady = false;
			}
			break;

		case 2:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			break;

		case 3:
			// Pushes the header up by its height and resets the arrow for the next pull.
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImage.setImageResource(R.drawable.loading_1);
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

	public void attachFooter() {
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null, false);
			footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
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
	 * Both footer text methods need attachFooter to have run, since only it sets footerText and
	 * footerProgressBar.
	 */
	public void showFooterLoading() {
		footerText.setText(R.string.loading_more);
		footerProgressBar.setVisibility(View.VISIBLE);
	}

	public void showFooterClickToLoad() {
		footerText.setText(R.string.click_loading_more);
		footerProgressBar.setVisibility(View.GONE);
	}

	/**
	 * The inflated footer is kept, so a later attachFooter adds the same view back.
	 */
	public void detachFooter() {
		if (footerAttached) {
			this.removeFooterView(footerView);
		}
		footerAttached = false;
	}

	/**
	 * When X drifts more than 100px from the down point, the gesture is left to children;
	 * otherwise the list intercepts only if ListView would.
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
			intercept = Math.abs(event.getX() - touchDownX) > 100 ? false : true;
			break;
		case MotionEvent.ACTION_UP:
			intercept = Math.abs(event.getX() - touchDownX) > 100 ? false : true;
			break;
		default:

			intercept = true;
		}

		return super.onInterceptTouchEvent(event) && intercept ? true : false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
	 * Tracks the pull, then always passes the event on to ListView. The header follows a third of
	 * the drag: with headHeight 60, a 120px pull gives 40 and padding -20, which stays
	 * pull-to-refresh; 180px reaches 60 and arms release-to-refresh.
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
			}
			break;
		case MotionEvent.ACTION_UP:
			// Nothing changes during a refresh; releasing before the threshold collapses the
			// header, and releasing past it refreshes and calls the listener.
			if (!(refreshState == REFRESHING || refreshState == LOADING)) {
				if (refreshState == PULL_TO_REFRESH) {
					refreshState = DONE;
					applyRefreshState();
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					refreshState = REFRESHING;
					applyRefreshState();
					notifyRefreshListener();
				}
			}
			isTouchTracking = false;
			isReleaseReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int move_y = (int) event.getY();
			if (!isTouchTracking && firstVisibleItem == 0) {
				isTouchTracking = true;
				touchStartY = move_y;
			}
			// Each move adds the whole displacement from touchStartY, not the step since the last
			// event: moves at +10 and then +20 add 30.
			if (getLastVisiblePosition() != getAdapter().getCount() - 1) {
				scrollOffset += move_y - touchStartY;
			}

			updateArrowFrame(move_y - touchStartY);

			// Separate ifs run in order, so one move can pass from done to pull-to-refresh and set
			// its padding.
			if (!(refreshState == REFRESHING) && isTouchTracking && !(refreshState == LOADING)) {
				if (refreshState == RELEASE_TO_REFRESH) {
					setSelection(0);
					if (((move_y - touchStartY) / 3 < headHeight) && (move_y - touchStartY > 0)) {
						refreshState = PULL_TO_REFRESH;
						applyRefreshState();
					} else if (move_y - touchStartY <= 0) {
						refreshState = DONE;
						applyRefreshState();
					}
				}
				if (refreshState == PULL_TO_REFRESH) {
					setSelection(0);
					if ((move_y - touchStartY) / 3 >= headHeight) {
						refreshState = RELEASE_TO_REFRESH;
						isReleaseReady = true;
						applyRefreshState();
					} else if (move_y - touchStartY <= 0) {
						refreshState = DONE;
						applyRefreshState();
					}
				}
				// done状态下
				if (refreshState == DONE && scrollOffset >= 0) {
					scrollOffset = 0;
					refreshState = PULL_TO_REFRESH;
					applyRefreshState();
				}
				if (refreshState == PULL_TO_REFRESH) {
					headView.setPadding(0, -1 * headHeight + (move_y - touchStartY) / 3, 0, 0);
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					headView.setPadding(0, (move_y - touchStartY) / 3 - headHeight, 0, 0);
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

	/**
	 * footLayout exists only after attachFooter, so call that first.
	 */
	public void setFootClick(OnClickListener listener) {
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
		headContentLayout = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		arrowImage = (ImageView) headView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);

		measureView(headView);
		RelativeLayout layout = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		headHeight = layout.getMeasuredHeight();
		headWidth = layout.getMeasuredWidth();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Log.v("size", "width:" + headWidth + " height:" + headHeight);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * Other names for finishRefresh, startRefresh, attachFooter and showFooterLoading.
	 */
	public void onRefreshComplete() {
		finishRefresh();
	}

	public void fresh() {
		startRefresh();
	}

	public void addFootView() {
		attachFooter();
	}

	public void setFootLoading() {
		showFooterLoading();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

}
