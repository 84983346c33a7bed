/*
 * Adds pull-down-to-refresh and a load-more footer to a ListView. Touch moves drive a small state
 * machine, going from DONE through PULL_To_REFRESH and RELEASE_To_REFRESH to REFRESHING. Each
 * state is painted by updateHeaderState, which mostly moves the header's top padding between minus
 * its height (hidden) and zero (fully shown). Releasing past the threshold calls the listener's
 * onRefresh, and the caller ends the cycle with resetHeader or stopLoadMore. setHeadView must be
 * called before the user can pull, because the touch and state code dereferences the header views
 * it sets.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 下拉刷新的listview
 * */
public class PullListViewLianlianTalk extends ListView implements
		AbsListView.OnScrollListener {

	LayoutInflater inflater; 
	private View headView;
	/** 布局大小*/
	private int headWidth,headHeight;
	
	/** 底部布局*/
	private PullListViewLianlianTalkFooter footer;
	/** 上拉读更多的布局*/
	private RelativeLayout footerContent;
	
	GestureDetector gestureDetector;//滑动检测器。
	
	
	/** 是否上拉加载*/
	private boolean pullLoadEnabled;

	
	/** 是否正在加载更多*/
	private boolean loadingMore;


	/* state para */
	private int state;
	
	/**
	 * Running sum of the offset from the recorded start point, added on each move while the last
	 * row is off screen. A value of zero or more is what lets a move in DONE enter
	 * PULL_To_REFRESH, and resetHeader sets it back to zero.
	 */
	private int scrollLength = 0;
	
	private boolean readyRefresh;
	/**
	 * True once a start point for the current gesture has been taken while the first row is on
	 * top. Until then, moves only update the arrow frame. ACTION_UP clears it.
	 */
	private boolean touchRecorded;
	/**
	 * Mirrors the first visible position from onScroll or setFistitemIndex; a pull can only start
	 * when it is 0.
	 */
	private int firstVisibleItem;
	int touchDownX;
	private int touchDownY;

	/**
	 * Header states held in state. TAMI is treated like REFRESHING, so moves and releases leave it
	 * unchanged.
	 */
	private static final int RELEASE_To_REFRESH = 0;//松开刷新
	private static final int PULL_To_REFRESH = 1;//下拉刷新
	private static final int REFRESHING = 2;//正在刷新
	private static final int DONE = 3;//刚刚完成
	private static final int TAMI = 4;//等待刷新，

	private PullRefreshListener loadListener;
	private Context context;
	private ImageView arrowImage;//图片
	private ProgressBar progressBar;//进度条
	private RelativeLayout headContent;
	
	/**
	 * Twelve frames stepped through as the finger pulls further; updateArrowImage picks one per
	 * frameStep pixels.
	 */
	private int[] loadingFrames = { R.drawable.loading_1,
			R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
			R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
			R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10,
			R.drawable.loading_11, R.drawable.loading_12 };
	
	/**
	 * Pixels of pull per frame; init replaces the 60 with the result of StringUtils.dipToPx for
	 * 15.
	 */
	private int frameStep = 60;
	private OnScrollListener scrollListener;

	/**
	 * Picks a frame by integer division of the pull distance. With a frameStep of 30, a pull of 95
	 * gives index 3 and shows loadingFrames[2]. Indexes 0 and 1 both show the first frame, and any
	 * index above 11 (a pull of 360 or more) shows the last. A negative distance leaves the image
	 * as it is.
	 */
	private void updateArrowImage(int height) {
		if (height >= 0) {
			int index = height / frameStep;
			if(index > (loadingFrames.length-1)){
				arrowImage.setImageResource(loadingFrames[loadingFrames.length-1]);
			}else{
				arrowImage.setImageResource(index == 0 ? loadingFrames[index]
						: loadingFrames[index - 1]);	
			}
			
		}
	}
	
	public PullListViewLianlianTalk(Context context) {
		super(context);
		init(context);
	}

	public PullListViewLianlianTalk(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		gestureDetector =new GestureDetector(context, new GestureFlingListener(this));
		
		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		// Registers itself with the base class as scroll listener so onScroll can track
		// firstVisibleItem; outside listeners go through the overridden setOnScrollListener
		// instead of replacing it.
		super.setOnScrollListener(this);
		// Starting in DONE with scrollLength 0 means the first recorded move enters
		// PULL_To_REFRESH.
		state = DONE;
		frameStep = StringUtils.dipToPx(context, 15.0F);
		// The footer is added at construction, so the list's adapter is wrapped and its counts
		// include the footer row and, later, the header row.
		initFooter();

	}
	
	
	/**
	 * 测量视图大小
	 * 
	 * @param childView
	 */
	private void measureView(View childView) {
		// Measures a view that has not been laid out yet so its height can size the hidden header.
		// With no layout params it assumes full width and wrap-content height, and a non-positive
		// height is measured UNSPECIFIED so the content decides it.
		ViewGroup.LayoutParams childLayoutParams = childView.getLayoutParams();
		if (childLayoutParams == null) {
			childLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				childLayoutParams.width);
		int lpHeight = childLayoutParams.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}
	
	
	/**
	 * Marks a load in progress, switches the footer to its spinner and asks the listener for more
	 * rows; stopLoadMore undoes the first two.
	 */
	final void startLoadMore(){
		loadingMore = true;
		footer.setState(PullListViewLianlianTalkFooter.STATE_LOADIND);
		if (loadListener != null ) {
			loadListener.onLoadMore();
		}
	}

	
	/**
	 * 更新header的数据
	 */
	private void updateHeaderState() {
		// REFRESHING pins the header fully open with zero top padding. DONE pushes it up by
		// headHeight out of view and resets the arrow to the first frame. The two pull states only
		// swap arrow and spinner visibility, because onTouchEvent sets their padding.
		switch (state) {

		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			Log.v("----ListViewLianlianTalk", "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (readyRefresh) {
				readyRefresh = false;
			}
			Log.v("----ListViewLianlianTalk", "当前状态，下拉刷新");
			break;

		case REFRESHING:

			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			Log.v("----ListViewLianlianTalk", "当前状态,正在刷新...");
			break;
		case DONE:
			
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImage.setImageResource(R.drawable.loading_1);
			Log.v("----ListViewLianlianTalk", "当前状态，done");
			break;
		}
	
	}

	private void notifyRefresh() {
		if (loadListener != null)
			loadListener.onRefresh();
	}
	

	/**
	 * 初始化底部布局
	 * */
	public void initFooter(){
		footer = new PullListViewLianlianTalkFooter(context);
		footerContent = (RelativeLayout)footer.findViewById(R.id.xlistview_header_content);
		addFooterView(footer);
		// Taps on the footer's hint text go to a RetryClickListener bound to this list.
		footer.findViewById(R.id.xlistview_header_hint_textview).setOnClickListener(new RetryClickListener(this));
	}

	public void stopLoadMore(){
		// Also closes the header, so one call ends both a pull-refresh and a load-more. The footer
		// returns to its normal hint only when a load was marked in progress.
		resetHeader();
		if (loadingMore) {
			loadingMore = false;
			Log.i("----ListViewLianlianTalk", footer.getState() +"" + ":" +PullListViewLianlianTalkFooter.STATE_LOADIND +"listview --");
			footer.setState(PullListViewLianlianTalkFooter.STATE_NORMAL);
		}
	}
	
	public void resetHeader(){
		state = DONE;
		scrollLength = 0;
		updateHeaderState();
	}
	/**
	 * Opens the header with its spinner without calling the listener; resetHeader or stopLoadMore
	 * closes it again.
	 */
	public void showRefreshing(){
		state = REFRESHING;
		updateHeaderState();
	}
	/**
	 * 隐藏
	 * */
	public void hideFooter() {
		// Removes the footer row, but the field still refers to it, so setFootViewStatu keeps
		// changing views that are no longer in the list.
		removeFooterView(footer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 // Measures sideways travel from the down point. Once a move or release is more than 100
		 // px sideways, the list stops intercepting, so the child under the finger keeps getting
		 // the gesture; otherwise the base decision stands. Example: a down at x 50 and a move to
		 // x 170 gives 120 and returns false.
		 switch (ev.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
                float lastX = ev.getX();
                touchDownX = (int) lastX;
                break;
         case MotionEvent.ACTION_UP:
        	 Log.i("----ListViewLianlianTalk", Math.abs(ev.getX() - touchDownX) + "action_up");
        	 boolean l = true;
        	 if(Math.abs(ev.getX() - touchDownX) > 100){
        		 l = false;
        	 }
        	 return super.onInterceptTouchEvent(ev) && l;
         case MotionEvent.ACTION_MOVE:
        	 l = true;
        	 if(Math.abs(ev.getX() - touchDownX) > 100){
        		 l = false;
        	 }
        	 return super.onInterceptTouchEvent(ev) && l;
         }
		 return super.onInterceptTouchEvent(ev);
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored before forwarding so onTouchEvent knows whether the list is at its top.
		this.firstVisibleItem = firstVisibleItem;
		if(scrollListener != null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollListener != null){
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Tracking starts only while position 0 is the first visible one. The start point is taken
		// on down, or on the first move if the down came while the list was scrolled. Every event
		// is still passed to ListView afterwards, so the list keeps scrolling normally.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN://
			if (firstVisibleItem == 0 && !touchRecorded) {
				touchRecorded = true; //开始
				touchDownY = (int) ev.getY();
				Log.v("----ListViewLianlianTalk", "在down时候记录当前位置‘" + touchDownY);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int touchMoveY = (int) ev.getY();
			
			if (!touchRecorded && firstVisibleItem == 0) {
				Log.v("----ListViewLianlianTalk", "在move时候记录下位置" + touchDownY);
				touchRecorded = true;
				touchDownY = touchMoveY;
			}
			
			// Both the position and the count include the wrapped adapter's header and footer
			// rows.
			if(getLastVisiblePosition() != getAdapter().getCount()-1){
				scrollLength += (touchMoveY - touchDownY);
			}
			
			// The arrow frame follows the raw offset even before a start point is recorded or
			// while refreshing.
			updateArrowImage(touchMoveY - touchDownY);
			//后续操作
			if(state == REFRESHING  || !touchRecorded || state == TAMI){
				break ;
			}

			if (state == RELEASE_To_REFRESH) {

				// The header moves at a third of finger travel, so the threshold is a drag of
				// three header heights. With headHeight 120, a drag of 300 gives 100 and falls
				// back to PULL_To_REFRESH. A drag back to or above the start point closes the
				// header.
				if (((touchMoveY - touchDownY) / 3) < headHeight
						&& (touchMoveY - touchDownY) > 0) {
					state = PULL_To_REFRESH;
					updateHeaderState();
					Log.v("----ListViewLianlianTalk", "--由松开刷新状态转变到下拉刷新状态");
				} else if (touchMoveY - touchDownY <= 0) {

					state = DONE;
					updateHeaderState();
					Log.v("----ListViewLianlianTalk", "由松开刷新状态转变到done状态");
				}
			}

			if (state == PULL_To_REFRESH) {

				// With headHeight 120, a drag of 360 gives 120 and arms the refresh.
				if (((touchMoveY - touchDownY) / 3) >= headHeight) {//
					state = RELEASE_To_REFRESH;
					readyRefresh = true;
					updateHeaderState();
					Log.v("----ListViewLianlianTalk", "由done或者下拉刷新状态转变到松开刷新");
				}else if ((touchMoveY - touchDownY) <= 0) {

					state = DONE;
					updateHeaderState();
					Log.v("----ListViewLianlianTalk", "由DOne或者下拉刷新状态转变到done状态");
				}
			}

			// From DONE, a pull restarts whenever scrollLength is not negative, not only on a
			// downward offset, and scrollLength is zeroed there.
			if (state == DONE) {
				Log.i("----ListViewLianlianTalk", scrollLength +"---mScolLength");
				if(scrollLength >= 0){
					scrollLength = 0;
					Log.i("----ListViewLianlianTalk", scrollLength +"here");
					state = PULL_To_REFRESH;
					updateHeaderState();
				}
			}

			if (state == PULL_To_REFRESH) {
				// With headHeight 120, a drag of 300 gives top padding -20, so 100 px of the
				// header show.
				headView.setPadding(0, -1 * headHeight
						+ (touchMoveY - touchDownY) / 3, 0, 0);
			}

			if (state == RELEASE_To_REFRESH) {
				// Past the threshold the padding turns positive and pushes the header below the
				// top: a drag of 390 gives 130 - 120 = 10.
				headView.setPadding(0, (touchMoveY - touchDownY) / 3
						- headHeight, 0, 0);
			}

			break;
		case MotionEvent.ACTION_UP:
			// On release, only an armed pull starts a refresh; a shorter pull snaps shut, and a
			// running refresh is left alone.
			if(state == REFRESHING || state==TAMI){
				
			}else if (state == PULL_To_REFRESH) {
				state = DONE;
				updateHeaderState();
				Log.v("----ListViewLianlianTalk", "由下拉刷新状态，到done状态");
			} else if (state == RELEASE_To_REFRESH) {
				state = REFRESHING;
				updateHeaderState();
				// State is already REFRESHING before the callback, so a listener that finishes at
				// once and calls resetHeader leaves the header closed.
				notifyRefresh();
				Log.v("----ListViewLianlianTalk", "由松开刷新状态，到done状态");
			}

			// Cleared so the next gesture records a fresh start point.
			touchRecorded = false;
			readyRefresh = false;
			break;
		}

		return super.onTouchEvent(ev);
	}



	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Overrides the tracked first position that gates a pull; the next onScroll overwrites it.
	 */
	public void setFistitemIndex(int item){
		this.firstVisibleItem = item;
	}
	
	public void setFootViewStatu(int state){
		footer.setState(state);
	}
	
	public void setHeadBackground(int resid) {
		headContent.setBackgroundResource(resid);
	}
	/**
	 * Installs the pull header, which must contain head_contentLayout, pull_to_refresh_image and
	 * pull_to_refresh_progress. The hidden offset is the measured height of head_contentLayout,
	 * not the whole header, and the row is added as not selectable. Call it once, before the user
	 * can pull; on older platforms headers must also be added before setAdapter.
	 */
	@SuppressLint("CutPasteId")
	public void setHeadView(View head) {
		this.headView = head;
		headContent = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		arrowImage = (ImageView) headView
				.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.pull_to_refresh_progress);

		measureView(headView);
		RelativeLayout layout = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		headHeight = layout.getMeasuredHeight();
		headWidth = layout.getMeasuredWidth();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Log.v("size", "width:" + headWidth + " height:" + headHeight);
		addHeaderView(headView, null, false);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Keeps the listener for forwarding instead of passing it to the base class, whose slot
		// this list already holds.
		scrollListener = l;
	}
	
	/**设置是否上拉*/
	public void setPullLoadEnable(boolean enable) {
		// Only the footer's content is hidden or shown; the footer row itself stays in the list.
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerContent.setVisibility(View.GONE);
		} else {
			footerContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 监听接口
	 * 
	 * */
	public void setXListViewListener(PullRefreshListener l) {
		loadListener = l;
	}

}
