/*
 * Adds pull-down-to-refresh to a ScrollView. Its only child is a vertical container holding the
 * header from pull_to_refresh_head, so content must go in through addContentView or one of its
 * aliases. Touch moves drive the same DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING cycle
 * as the list version, but only once setonRefreshListener has enabled it. Releasing past the
 * threshold calls onRefresh, and stopRefresh or onRefreshComplete hides the header again. A
 * separate listener is told when scrolling reaches the bottom.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 下拉刷新的scrollview,使用时注意addContentView的调用。
 * */
public class PullToFreshScrollView extends ScrollView {
	
	private int headHeight, headWidth;//height
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private LinearLayout headView;
	private LinearLayout container;
	
	private int state;
	
	private OnRefreshListener refreshListener;
	/**
	 * Set while a move is handled in a pull state; onTouchEvent then consumes that move so
	 * ScrollView does not also scroll, and clears it at once.
	 */
	private boolean pulling;
	/**
	 * Pull gestures are ignored until a refresh listener is set.
	 */
	private boolean refreshEnabled;
	private boolean readyRefresh;
	private boolean touchRecorded;
	private int touchDownY;
	private int[] loadingFrames = { R.drawable.loading_1,
			R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
			R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
			R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10,
			R.drawable.loading_11, R.drawable.loading_12 };
	
	/**
	 * init replaces this with StringUtils.dipToPx for 15.
	 */
	private int frameStep = 60;
	
	public LinearLayout footerLayout;
	boolean footerShown = false;
	private Context context;
	private OnScrollToBottomListener scrollToBottomListener;
	private TextView footText;
	
	RelativeLayout headContent;

	/**
	 * Same frame choice as the list: index is pull / frameStep, indexes 0 and 1 show the first
	 * frame, anything past 11 shows the last, and a negative pull changes nothing.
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

	
	public PullToFreshScrollView(Context context) {
		super(context);
		init(context);
		// context is stored after init, so init works from its parameter, not the field.
		this.context =context;
	}

	public PullToFreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context =context;
	}

	// state para
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int TAMI = 4;

	private void init(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		headView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_head, null);
		headContent = (RelativeLayout) headView.findViewById(R.id.head_contentLayout);
		arrowImage = (ImageView) headView
				.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.pull_to_refresh_progress);

		measureView(headView);
		// Here the hidden offset is the measured height of the whole inflated header.
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Log.i("size", "width:" + headWidth + " height:" + headHeight);
		container.addView(headView);
		// The container is the ScrollView's single child; ScrollView accepts only one, so more
		// content goes into the container.
		addView(container);

		state = DONE;
		refreshEnabled = false;
		pulling = false;
		
		frameStep = StringUtils.dipToPx(context, 15.0F);

	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// update header
	private void updateState() {
		// REFRESHING opens the header fully, DONE hides it and resets the arrow frame, and the
		// pull states only swap arrow and spinner.
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			if (readyRefresh) {
				readyRefresh = false;
			}
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			break;
		case DONE:
			headView.setPadding(0, -1 * headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImage.setImageResource(R.drawable.loading_1);
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/**
	 * Opens the header with the spinner but does not call the listener.
	 */
	public void showRefreshing() {
		state = REFRESHING;
		updateState();
	}
	
	public void addContentView(View v) {
		container.addView(v);
	}

	public void addContentView(View v, int index) {
		container.addView(v, index);
	}

	public void stopRefresh() {
		state = DONE;
		updateState();
		this.invalidate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollToBottomListener != null) {
			// At the bottom when visible height plus scroll offset reaches the scroll range. With
			// height 800 and range 2000, an offset of 1200 fires the callback, and it fires again
			// on each later scroll change there.
			if (getHeight() + t >= computeVerticalScrollRange()) {
				scrollToBottomListener.onScrollBottomListener(true);
			Log.d("ElasticScrollView","------滚动到最下方------");
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnabled) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only at scroll offset 0, checked directly rather than through a
				// row position.
				if (getScrollY() == 0 && !touchRecorded) {
					touchRecorded = true;
					touchDownY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int touchMoveY = (int) ev.getY();
				if (!touchRecorded && getScrollY() == 0) {
					touchRecorded = true;
					touchDownY = touchMoveY;
				}

				updateArrowImage(touchMoveY - touchDownY);
				if (state == REFRESHING  || !touchRecorded || state == TAMI)
					break;

				// Same threshold as the list: the header moves a third of the drag and arms at dy
				// / 3 >= headHeight. With headHeight 120, a drag of 360 arms, while 300 shows 100
				// px and stays pulling.
				if (state == RELEASE_To_REFRESH) {
					pulling = true;
					if (((touchMoveY - touchDownY) / 3) < headHeight
							&& (touchMoveY - touchDownY) > 0) {
						state = PULL_To_REFRESH;
						updateState();
					} else if (touchMoveY - touchDownY <= 0) {
						state = DONE;
						updateState();
					}
				}

				if (state == PULL_To_REFRESH) {
					pulling = true;
					if (((touchMoveY - touchDownY) / 3) >= headHeight) {
						state = RELEASE_To_REFRESH;
						readyRefresh = true;
						updateState();
					} else if (touchMoveY - touchDownY <= 0) {
						state = DONE;
						updateState();
					}
				}

				// Unlike the list, DONE restarts the pull only on a downward offset.
				if (state == DONE) {
					if (touchMoveY - touchDownY > 0) {
						state = PULL_To_REFRESH;
						updateState();
					}
				}

				if (state == PULL_To_REFRESH) {
					headView.setPadding(0, -1 * headHeight
							+ (touchMoveY - touchDownY) / 3, 0, 0);
				}

				if (state == RELEASE_To_REFRESH) {
					headView.setPadding(0, (touchMoveY - touchDownY) / 3
							- headHeight, 0, 0);
				}

				// Only moves that entered the checks already in a pull state are consumed; the
				// move that turns DONE into PULL_To_REFRESH still goes to ScrollView.
				if (pulling) {
					pulling = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:

				// An armed pull refreshes, a short one closes, and a running refresh is left
				// alone.
				if (state == REFRESHING || state == TAMI) {
				} else if (state == PULL_To_REFRESH) {
					state = DONE;
					updateState();
				} else if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					updateState();
					notifyRefresh();
				}

				touchRecorded = false;
				readyRefresh = false;
				break;
			}

			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	public void setFootClick(OnClickListener listener){
		footerLayout.setOnClickListener(listener);
	}
	
	public void setFootText(String str){
		if(footText != null)
			footText.setText(str);
	}
	
	public void setFootViewVisit(int visible){
		if(footerLayout !=null){
			footerLayout.setVisibility(visible);
		}
	}
	
	/**
	 * 监听接口
	 */
	public void setOnScrollToBottomLintener(OnScrollToBottomListener scrollToBottomListener) {
		this.scrollToBottomListener = scrollToBottomListener;
	}

	
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting a listener turns the pull gesture on; with null it stays on and notifyRefresh
		// skips the call.
		refreshEnabled = true;
	}


	/**
	 * onRefreshComplete closes the header through stopRefresh, while fresh and startRefresh open
	 * it without notifying the listener.
	 */
	public void onRefreshComplete() {
		stopRefresh();
	}

	public void fresh() {
		showRefreshing();
	}

	public void startRefresh() {
		showRefreshing();
	}

	/**
	 * addChild, addInnerView and setContent all forward to addContentView, so content always lands
	 * in the container below the header.
	 */
	public void addChild(View v) {
		addContentView(v);
	}

	public void addChild(View v, int index) {
		addContentView(v, index);
	}

	public void addInnerView(View v, int index) {
		addContentView(v, index);
	}

	public void setContent(View v, int index) {
		addContentView(v, index);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnScrollToBottomListener {
		public void onScrollBottomListener(boolean isBottom);
	}

}
