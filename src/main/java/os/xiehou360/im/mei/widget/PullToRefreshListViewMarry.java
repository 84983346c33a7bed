/*
 * Turns a ListView into a pull-to-refresh list with an optional load-more footer and a wallpaper
 * whose fade follows its position on screen. Touch events drive a state machine (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, LOADING) that moves the header's top padding and calls
 * OnRefreshListener on release; the caller must then call finishRefresh or onRefreshComplete to
 * hide the header again. setWallpaper starts a background thread that sends message 21 every 100
 * ms to RefreshHandler, which calls setBG on the handler's thread. setBG sets the animator's alpha
 * from the wallpaper's screen y and sends message 20 after 100 ms to allow the next step.
 * setHeader must come before setWallpaper, since one threshold is derived from headerHeight.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;

import os.xiehou360.im.mei.R;

public class PullToRefreshListViewMarry extends ListView implements
		AbsListView.OnScrollListener {
	/**
	 * Y where the current pull began and the origin for pull distance; recorded on ACTION_DOWN, or
	 * on the first ACTION_MOVE once the list is at its top.
	 */
	private int touchDownY;

	/**
	 * X at ACTION_DOWN, compared in onInterceptTouchEvent to tell horizontal swipes apart.
	 */
	int touchDownX;

	GestureDetector gestureDetector;

	/**
	 * True while a fade step is in flight; setBG does nothing until message 20 clears it, so alpha
	 * changes at most once per 100 ms.
	 */
	boolean wallpaperChanged = false;

	/** 下拉刷新 */
	private final static int PULL_TO_REFRESH = 1;
	/** 松开刷新 */
	private final static int RELEASE_TO_REFRESH = 0;
	/** 刷新完毕 */
	private final static int DONE = 3;
	/** 刷新中 */
	private final static int LOADING = 2;
	/**
	 * Like LOADING, this state makes onTouchEvent ignore pull movement and release.
	 */
	private final static int ANIMATING = 4;
	/** 当前刷新状态 */
	private int refreshState;

	private OnRefreshListener refreshListener;

	private View headerView;

	LayoutInflater inflater;

	ViewPropertyAnimator wallpaperAnimator;

	private View footerView;

	private View footerLine;

	public LinearLayout footLayout;

	private ProgressBar progressBar;

	private TextView footerText;

	/**
	 * Guards addFooter so the footer view is added to the list only once.
	 */
	private boolean footerAdded;

	/**
	 * Index of the first visible row, kept by onScroll or setFistitemIndex; a pull can only start
	 * while it is 0.
	 */
	private int firstVisibleItem;

	private int headerWidth;

	/**
	 * Value given to setHeader; a top padding of minus this value hides the header completely.
	 */
	private int headerHeight;

	private boolean pullReleased;

	/**
	 * True once a pull origin is recorded for the current gesture; ACTION_UP clears it.
	 */
	private boolean touchActive;
	private RelativeLayout wallpaperLayout;

	/**
	 * Last wallpaper screen y handled by setBG; an unchanged y skips the fade step.
	 */
	private int lastLocation;

	private boolean wallpaperReady;

	Handler locationHandler;

	/**
	 * At or above upperThreshold the wallpaper alpha is 0, at or below lowerThreshold it is 1.
	 */
	private int upperThreshold;
	private int lowerThreshold;

	/**
	 * Loop flag for LocationPollThread; setRun(false) ends polling after the current 100 ms sleep.
	 */
	boolean running;

	private Context context;

	/**
	 * setBG checks only that this is non-null; without it no fade runs.
	 */
	private LinearLayout relativeLayout;

	public PullToRefreshListViewMarry(Context context) {
		super(context);
		init(context);

	}

	public PullToRefreshListViewMarry(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	/**
	 * Pull handling stays off until setonRefreshListener supplies a listener; the view listens to
	 * its own scroll events to keep firstVisibleItem current.
	 */
	private void init(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener());
		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);
		refreshState = DONE;
		refreshEnabled = false;
	}

	/**
	 * 计算headView的width及height值
	 */
	private void measureHeaderView(View view) {
		// Measures the view with an exact height when its layout params give a positive one, else
		// unspecified; headerHeight itself comes from the setHeader argument, not from this
		// measurement.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so an explicit width is measured exactly while
		// MATCH_PARENT and WRAP_CONTENT are measured unconstrained.
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int height;
		int tempHeight = params.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	private void updateHeaderState() {
		// Only LOADING and DONE change the view: both collapse the header to fully hidden padding,
		// so no header shows during loading; the two pull states leave padding to onTouchEvent.
		switch (refreshState) {
		case RELEASE_TO_REFRESH:
			Log.v("listview", "当前状态，松开刷新");
			break;
		case PULL_TO_REFRESH:
			if (pullReleased) {
				pullReleased = false;
			}
			Log.v("listview", "当前状态，下拉刷新");
			break;
		case LOADING:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerView.invalidate();
			Log.v("listview", "当前状态,正在刷新...");
			break;
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerView.invalidate();
			Log.v("listview", "当前状态，done");
			break;
		default:
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void initLocationHandler() {
		if (locationHandler == null) {
			// The Handler binds to the looper of the thread that calls setWallpaper, so setBG runs
			// on that thread.
			locationHandler = new RefreshHandler(PullToRefreshListViewMarry.this);
		}
	}

	private void startLocationPolling() {
		// Each call starts another polling thread; all of them stop once running is false.
		new LocationPollThread(PullToRefreshListViewMarry.this).start();
	}

	private boolean refreshEnabled;// 启动下拉刷新

	/**
	 * 刷新完成,恢复到done状态
	 * */
	public void finishRefresh() {
		// Until this runs, LOADING makes onTouchEvent ignore new pulls.
		refreshState = DONE;
		updateHeaderState();
	}

	@SuppressLint("CutPasteId")
	public void setHeader(View view, int Age, int sex) {
		// headerHeight is taken from the second argument and headerWidth from the third; the
		// header starts hidden by negative top padding and is added as a non-selectable header
		// row.
		headerView = view;
		headerHeight = Age;
		measureHeaderView(headerView);
		headerWidth = sex;
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		Log.v("size", "width:" + headerWidth + " height:" + headerHeight);
		addHeaderView(headerView, null, false);
	}

	public LinearLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(LinearLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}
	public RelativeLayout getWallpaper_rl() {
		return wallpaperLayout;
	}

	public void setWallpaper(RelativeLayout wallpaperLayout,
			int WallpaperRelativeLayout_LocationY,
			ViewPropertyAnimator wallpaperAnimator, int anotherUpperY) {
		this.wallpaperLayout = wallpaperLayout;
		this.wallpaperAnimator = wallpaperAnimator;
		// With headerHeight 100, a location of 300 and anotherUpperY 500, upperThreshold is 200
		// and lowerThreshold is -200.
		this.upperThreshold = -headerHeight+WallpaperRelativeLayout_LocationY;
		this.lowerThreshold = -anotherUpperY+WallpaperRelativeLayout_LocationY;
		initLocationHandler();
		// running must be true before the thread starts, or its loop exits at once.
		running = true;
		wallpaperReady = true;
		startLocationPolling();
	}

	public void setRun(boolean running) {
		this.running = running;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isPull;
		// Interception is allowed only while the finger stays within 100 px horizontally of the
		// down point, so wider horizontal swipes stay with child views; the superclass must also
		// want to intercept.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) ev.getX();
			isPull = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isPull = (Math.abs(ev.getX() - touchDownX) > 100) ? false : true;
			break;
		case MotionEvent.ACTION_UP:
			isPull = (Math.abs(ev.getX() - touchDownX) > 100) ? false : true;
			break;
		default:
			isPull = true;
			break;
		}
		return super.onInterceptTouchEvent(ev) && isPull;
	}

	public void setFootViewVisit(int visit) {
		// addFooter must run first, since footLayout is null until then; the same holds for
		// setFootClick and the footer text methods.
		footLayout.setVisibility(visit);
	}

	/**
	 * 添加底部
	 */
	public void addFooter() {
		// The footer is inflated once and reused; its clickable part starts GONE until
		// setFootViewVisit shows it.
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(
					R.layout.list_footer, null, false);
			// 获取控件
			progressBar = (ProgressBar) footerView
					.findViewById(R.id.progressbar);
			footLayout = (LinearLayout) footerView.findViewById(R.id.foot_ll);
			footerText = (TextView) footerView.findViewById(R.id.more_tv);
			footerLine = footerView.findViewById(R.id.line_view);

			footLayout.setVisibility(View.GONE);
		}
		if (!footerAdded) {
			addFooterView(footerView, null, false);
			footerAdded = true;
		}

	}

	public void setFootClick(View.OnClickListener click) {
		footLayout.setOnClickListener(click);
	}

	public void showLoadingFooter() {
		footerText.setText(os.xiehou360.im.mei.R.string.loading_more);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showTapToLoadFooter() {
		footerText
				.setText(os.xiehou360.im.mei.R.string.click_loading_more);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 当下拉刷新功能启动时
		if (refreshEnabled) {
			// The action is not masked, so extra-finger pointer events match no case.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 触摸位置位于顶部时,记录起始位置
				if (firstVisibleItem == 0 && !touchActive) {
					touchActive = true;
					touchDownY = (int) event.getY();
					Log.v("listview", "在down时候记录当前位置‘" + touchDownY);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release decides the outcome: a short pull collapses the header, a long one
				// enters LOADING and calls the listener; the first branch leaves DONE, so the
				// second cannot also fire.
				if (refreshState != LOADING && refreshState != ANIMATING) {
					if (refreshState == PULL_TO_REFRESH) {
						refreshState = DONE;
						updateHeaderState();
						Log.v("listview", "由下拉刷新状态，到done状态");
					}
					if (refreshState == RELEASE_TO_REFRESH) {
						refreshState = LOADING;
						updateHeaderState();
						notifyRefresh();
						Log.v("listview", "由松开刷新状态，到done状态");
					}
				}
				// Resets the gesture so the next down or move records a fresh origin.
				touchActive = false;
				pullReleased = false;
				setBG(wallpaperChanged);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) event.getY();
				// If the down came while the list was scrolled, the origin is taken at the first
				// move after row 0 becomes visible.
				if (!touchActive && firstVisibleItem == 0) {
					Log.v("listview", "在move时候记录下位置" + touchDownY);
					touchActive = true;
					touchDownY = moveY;
				}
				if (refreshState != LOADING && touchActive
						&& refreshState != ANIMATING) {
					if (refreshState == RELEASE_TO_REFRESH) {
						// setSelection(0) keeps the list pinned to its top while the header is
						// stretched.
						setSelection(0);
						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if (((moveY - touchDownY) / 3 < headerHeight / 2)
								&& moveY - touchDownY > 0) {
							refreshState = PULL_TO_REFRESH;
							updateHeaderState();
							Log.v("listview", "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (moveY - touchDownY <= 0) {
							refreshState = DONE;
							updateHeaderState();
							Log.v("listview", "由松开刷新状态转变到done状态");
						}
					}
					// 往下拉了，或者还没有上推到屏幕顶部掩盖head的地步
					if (refreshState == PULL_TO_REFRESH) {
						// Drag is damped by 3. With headerHeight 120, a 180 px drag gives 60,
						// equal to 120/2, which switches to RELEASE_TO_REFRESH; dragging back
						// under 180 px returns to PULL_TO_REFRESH, and 0 or less hides the header.
						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((moveY - touchDownY) / 3 >= headerHeight / 2) {
							refreshState = RELEASE_TO_REFRESH;
							pullReleased = true;
							updateHeaderState();
							Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (moveY - touchDownY <= 0) {
							refreshState = DONE;
							updateHeaderState();
							Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					// 还没有到达显示松开刷新的时候,DONE或者是PULL_TO_REFRESH状态
					if (refreshState == DONE && moveY - touchDownY > 0) {
						// The first downward move from DONE enters PULL_TO_REFRESH, and the
						// padding below is applied in the same event.
						refreshState = PULL_TO_REFRESH;
						updateHeaderState();
					}
					if (refreshState == PULL_TO_REFRESH) {
						// With headerHeight 120 and a 90 px drag, padding is -120 + 30 = -90, so
						// 30 px of header show; in RELEASE_TO_REFRESH the same formula can turn
						// positive and push the header lower.
						headerView.setPadding(0, -1 * headerHeight
								+ (moveY - touchDownY) / 3, 0, 0);
					}
					if (refreshState == RELEASE_TO_REFRESH) {
						headerView.setPadding(0, (moveY - touchDownY) / 3
								- headerHeight, 0, 0);
					}
				}
				setBG(wallpaperChanged);
				break;
			}
		}
		// The superclass still gets every event, so the list scrolls normally alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Supplying a listener is what turns pull handling on.
		refreshEnabled = true;
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	final void setBG(boolean wallpaperChanged) {
		// The parameter gates the fade and callers pass the field's value; the field is then set
		// true to block steps until message 20 clears it.
		if (relativeLayout != null && wallpaperLayout != null
				&& wallpaperReady && wallpaperAnimator != null
				&& !wallpaperChanged) {
			int[] location = new int[2];
			wallpaperLayout.getLocationOnScreen(location);
			int y = location[1];
			System.out.println("y_location" + y + "----->current_location"
					+ lastLocation);
			if (y != lastLocation) {
				lastLocation = y;
				// With thresholds 200 and -200, y 250 gives alpha 0, y -300 gives 1, and y -100
				// gives 100/200 = 0.5.
				if (y >= upperThreshold) {
					// A 1 ms duration makes each step effectively immediate.
					wallpaperAnimator.setDuration(1);
					wallpaperAnimator.alpha(0.0f);
				} else if (y <= lowerThreshold) {
					wallpaperAnimator.setDuration(1);
					wallpaperAnimator.alpha(1.0f);
				} else {
					wallpaperAnimator.setDuration(1);
					wallpaperAnimator.alpha((Float.valueOf(Math.abs(y))
							/ Float.valueOf(Math.abs(lowerThreshold))));
				}
				this.wallpaperChanged = true;
				locationHandler.sendEmptyMessageDelayed(20, 100);
			}
		}
	}

	public void setFistitemIndex(int index) {
		firstVisibleItem = index;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the row index that onTouchEvent checks before a pull may start.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onRefreshComplete() {
		// This and the methods below forward their arguments unchanged.
		finishRefresh();
	}

	public void setHeadView(View view, int height, int width) {
		setHeader(view, height, width);
	}

	public void setWallpaper_rl(RelativeLayout wallpaperLayout, int locationY,
			ViewPropertyAnimator wallpaperAnimator, int anotherUpperY) {
		setWallpaper(wallpaperLayout, locationY, wallpaperAnimator, anotherUpperY);
	}

	public void addFootView() {
		addFooter();
	}

	public void setFootLoading() {
		showLoadingFooter();
	}

	public void setFootUnLoading() {
		showTapToLoadFooter();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 20：上次渐变结束，允许再次根据位置调整；21：轮询到时，按当前位置调整渐变 */
	static class RefreshHandler extends Handler {
		private PullToRefreshListViewMarry listView;

		RefreshHandler(PullToRefreshListViewMarry listView) {
			this.listView = listView;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 20) {
				listView.wallpaperChanged = false;
			} else if (msg.what == 21) {
				// Passing the field means polls that arrive while a step is in flight do nothing.
				listView.setBG(listView.wallpaperChanged);
			}
		}
	}

	/** 在running为true期间，每100毫秒让主线程按壁纸位置调整标题栏透明度 */
	static class LocationPollThread extends Thread {
		private PullToRefreshListViewMarry listView;

		LocationPollThread(PullToRefreshListViewMarry listView) {
			this.listView = listView;
		}

		@Override
		public void run() {
			// Each pass sends 21 and sleeps 100 ms; an interrupt ends the thread even while
			// running is still true.
			while (listView.running) {
				listView.locationHandler.sendEmptyMessage(21);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

}
