/*
 * Wraps the caller's content in an inner vertical LinearLayout and adds pull-to-refresh by moving
 * this view's own top margin. A top margin of minus headContentHeight keeps a header strip hidden.
 * A downward drag from scroll position zero reduces that negative margin by a third of the finger
 * travel. It also steps through the DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING
 * states, and lifting the finger in the release state calls the refresh listener. Separately,
 * setWallpaper_rl starts a thread that posts a message every 300 ms. The handler then reads the
 * wallpaper's screen position, fades it through the animator and tells the top listener whether to
 * show the title.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nineoldandroids.view.ViewPropertyAnimator;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 下拉刷新ScrollView
 */
public class FreshScrollView extends ScrollView {

	public static final String TAG = "ElasticScrollView";
	private static final int RATIO = 3; // 上拉或下拉的阻力

	private LinearLayout innerLayout; // 线性布局容器
	private LinearLayout linearLayout;
	private RelativeLayout wallpaper_rl;

	private boolean isRecored;
	private int headContentHeight;
	private int startY; // 开始触摸屏幕时的y坐标

	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private boolean isRefreshable, updateAplah; // 是否处于可刷新的状态
	private int state, current_location, start_location,end_location;
	private OnRefreshListener refreshListener; // 刷新监听器
	private final int LAYOUT_MATCH_PARENT = -1;
	private final int LAYOUT_WRAP_CONTENT = -2;
	private final int ZERO = 0;
	private boolean canReturn, run;

	private float xDistance, yDistance, xLast, yLast;
	
	 RelativeLayout.LayoutParams layoutParams;
	 Context context;
	 private OnScrollToBottomListener onScrollToBottom;
	 
	 onScrollToTopListener onScrollToTopListener;
	 
	 ViewPropertyAnimator viewPropertyAnimator;
	
	 
	 
	public LinearLayout getRelativeLayout() {
		return linearLayout;
	}

	public void setRelativeLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}


	public RelativeLayout getWallpaper_rl() {
		return wallpaper_rl;
	}

	/**
	 * Call this after setMarginHieght when the header height changes, because start_location uses
	 * headContentHeight as it is at this moment and is not recomputed later.
	 */
	public void setWallpaper_rl(RelativeLayout wallpaper_rl,int bar_height,ViewPropertyAnimator viewPropertyAnimator ,int screen_width) {
		this.wallpaper_rl = wallpaper_rl;
		this.viewPropertyAnimator = viewPropertyAnimator;
		start_location = -headContentHeight +bar_height;
		// With density 1 and bar_height 0, end_location is -220 + 0 + 48 = -172 pixels, and
		// start_location with the default header height is -100.
		end_location = -Commtool.dip2px(context,220) + bar_height +Commtool.dip2px(context,48);
		
		initHandler();
		run = true;
		updateAplah = true;
		// Every call starts another polling thread, and all of them keep running until stopCheck
		// clears the shared run flag.
		startThreed();
	}

	public void stopCheck(){
		run = false;
		if (handler!=null) {
			// Drops queued messages of both kinds, so no fade update or reset of the set flag is
			// still pending.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
 
	private Handler handler;

	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Message 10 comes from the polling thread. It passes false, so the update
					// runs even inside the 100 ms window that the set field guards. Message 20
					// ends that window.
					if (msg.what == 10) {
						setBG(false);
					} else if(msg.what == 20){
						set = false;
					}
				}
			};
		}
	}
	
	private void startThreed(){
		new Thread(){
			 public void run() {
				super.run();
				// Sleeps 300 ms before each post, which limits polling to roughly three wallpaper
				// checks per second.
				while (run) {
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(10);
				}
			};
		}.start();
	}

	public FreshScrollView(Context context) {
		super(context);
		init(context);
	}

	public FreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	boolean set = false;
	/**
	 * The parameter hides the field of the same name, so the !set test checks the caller's
	 * argument. Touch handlers pass the field, while the poller always passes false.
	 */
	private void setBG(boolean set) {
		if (linearLayout != null && wallpaper_rl != null &&updateAplah&& viewPropertyAnimator != null &&!set) {
			int[] location = new int[2];
			wallpaper_rl.getLocationOnScreen(location);
			int y_location = location[1];
			// Does nothing unless the wallpaper has moved since the last update, because the
			// animator is only touched when the screen y changes.
			if (y_location != current_location) {
				current_location = y_location;
				
			
				// Below the header start the wallpaper is transparent, and at or past end_location
				// it is opaque. Between them alpha is |y|/|end|: with end -172 and y -129, alpha
				// is 129/172 = 0.75.
				if (y_location >= start_location) {
				       // A 1 ms duration makes each alpha change take effect almost at once.
				       viewPropertyAnimator.setDuration(1);
				       viewPropertyAnimator.alpha(0);
				       if (onScrollToTopListener!=null) {
				    	   onScrollToTopListener.setTitleText(false);
				       }
				} else if (y_location <= end_location) {
					 viewPropertyAnimator.setDuration(1);
				     viewPropertyAnimator.alpha(1);
					 if (onScrollToTopListener!=null) {
				    	   onScrollToTopListener.setTitleText(true);
				       }
			
				} else {
			
				       	viewPropertyAnimator.setDuration(1);
				       	viewPropertyAnimator.alpha(  Float.valueOf(Math.abs(y_location))/Float.valueOf(Math.abs(end_location)));
				       if (onScrollToTopListener!=null) {
					    	   onScrollToTopListener.setTitleText(false);
				       }
				}
				// Sets the field so that touch-driven calls skip updates until message 20 clears
				// it 100 ms later.
				this.set = true;
				handler.sendEmptyMessageDelayed(20, 100);
			}
		}
	}

	private void init(Context context) {
		this.context = context;
		// 改变内容
		innerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LAYOUT_MATCH_PARENT,
				LAYOUT_WRAP_CONTENT);
		innerLayout.setLayoutParams(innerParams);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		// Default hidden header height is 100 dp. The RelativeLayout params kept below are reused
		// for every margin change.
		headContentHeight = Commtool.dip2px(context, 100);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.layoutParams = layoutParams;
		// ScrollView takes one direct child, so all content is added to innerLayout through
		// addChild.
		addView(innerLayout);
		state = DONE;
		isRefreshable = false;
		canReturn = false;
	}

	public void setMarginHieght(int hieght) {
		headContentHeight = hieght;
		// Hides the header at once by shifting this view up by its height.
		layoutParams.setMargins(ZERO, headContentHeight * -1, ZERO, ZERO);
		setLayoutParams(layoutParams);
		Log.i("size", " height:" + headContentHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is active only after setonRefreshListener. Until then every event goes
		// straight to ScrollView.
		if (isRefreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only if the finger went down while the view was scrolled to the
				// top.
				if (super.getScrollY() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) ev.getY(); // 手指按下时记录当前位置
				}
				break;
			case MotionEvent.ACTION_UP:

				// In REFRESHING the gesture is ignored until onRefreshComplete. A release in
				// PULL_To_REFRESH or DONE re-hides the header without a refresh.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					} else {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				isRecored = false;
				setBG(set);
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// 必须处于未刷新状态,并且状态不为刷新中
				if (!isRecored && super.getScrollY() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored && state != LOADING) {
					// 下拉头部回滚过程距离控制在RATIO*headContentHeight之内
					if (state == RELEASE_To_REFRESH) {
						canReturn = true;
						if (((tempY - startY) / RATIO) < headContentHeight / 2
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						canReturn = true;
						if (((tempY - startY) / RATIO) >= headContentHeight / 2) {
							state = RELEASE_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						// Same 450 px drag: the margin is -300 + 150 = -150, so half the header is
						// showing.
						layoutParams.setMargins(ZERO, headContentHeight * -1
								+ (tempY - startY) / RATIO, ZERO, ZERO);
						setLayoutParams(layoutParams);

					}
					if (state == RELEASE_To_REFRESH) {
						layoutParams.setMargins(ZERO, (tempY - startY) / RATIO
								- headContentHeight, ZERO, ZERO);
						setLayoutParams(layoutParams);
					}

					// 下拉过程中消费该事件
					if (canReturn) {
						canReturn = false;
						return true;
					}
				}
				setBG(set);
				break;
			}
		}
		return super.onTouchEvent(ev);

	}

	/**
	 * Only REFRESHING and DONE move the margin back. In the two drag states the margin comes from
	 * onTouchEvent.
	 */
	private void changeHeaderViewByState() { // 判断刷新状态
		switch (state) {
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:
			break;
		case REFRESHING:
			layoutParams.setMargins(ZERO, headContentHeight * -1, ZERO, ZERO);
			setLayoutParams(layoutParams);
			break;
		case DONE:
			layoutParams.setMargins(ZERO, headContentHeight * -1, ZERO, ZERO);
			setLayoutParams(layoutParams);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) { // 设置刷新监听器
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * The listener's owner must call this when the refresh ends, or the state stays REFRESHING and
	 * later pulls are ignored.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
		invalidate();
	}

	public void addChild(View child) {
		innerLayout.addView(child);
	}

	public void addChild(View child, int index) {
		innerLayout.addView(child, index);
	}

	/** 同 addChild(View, int) */
	public void addContentView(View child, int index) {
		addChild(child, index);
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Distances add up from ACTION_DOWN, so the whole gesture decides and not a single
			// step. A tie still goes to ScrollView.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			//屏蔽ViewPage冲突时，竖向滚动条冲突问题，当ScrollView 滚动时 阻止 ViewPage 左右滚动！！！
			if (xDistance > yDistance) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 如果滚动到底部
		if (onScrollToBottom!=null) {
			// Visible height plus scroll offset reaching the full content height means the bottom
			// is showing. This fires on every scroll change while there, so the listener may be
			// called many times.
			if (getHeight() + t >= computeVerticalScrollRange()) {
						onScrollToBottom.onScrollBottomListener(true);
				Log.d(TAG, "------滚动到最下方------");
			}
		}

	}
	
	/** 
	 * 处理触底事件
	 * 
	 * @param listener 在onScrollChanged中判断滚动的距离如果触底就执行onScrollBottomListener()方法 
	 */  
    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {  
    	onScrollToBottom = listener;  
    }  
    
	/**
	 * 处理触顶事件
	 * 
	 * @param listener 根据壁纸位置回调setTitleText()方法
	 */
	public void setOnScrollToTopListener(onScrollToTopListener onScrollToTopListener) {
		this.onScrollToTopListener = onScrollToTopListener;
	}
	/** 
     * 实现这个接口就可以在listener中处理触底事件
     */  
    public interface OnScrollToBottomListener {  
        void onScrollBottomListener(boolean isBottom);  
    }  
    
    public interface onScrollToTopListener {  
        void setTitleText(boolean isText);  
    }  
}
