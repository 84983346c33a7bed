/*
 * Turns touches into a drag of one slider child inside this layout and, on release, either nudges
 * it, snaps it home or animates it off the left or right edge. onTouchEvent first calls initBounds
 * to capture the trigger limits and the two panels' home rects, and isTouchingSlider captures the
 * slider's home rect baseRect on first use. Animations run frame by frame: animateSwipe and
 * animateSnap move the slider, bump animStep and post the next frame to the handler after 10 ms
 * until the frame count is passed, then report to the SwipeListener and restore all views. A
 * nonzero animStep marks a running animation and blocks new drags.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 对滑动控件封装，达到独特效果
 */
public class FslUniqueView extends RelativeLayout {

	private Context context;
	private Handler handler;
	Rect baseRect;
	private Rect leftRect;
	private Rect rightRect;

	FslLinearLyout slider;
	private FslLinearLyout leftPanel;
	private FslLinearLyout rightPanel;

	private boolean initialized;
	private boolean dragging;
	private float dragOffsetX;
	private float dragOffsetY;
	private float leftLimit;
	private float rightLimit;
	private boolean movingRight;
	private float downX;
	private float downY;

	private SwipeListener itr;
	private int position;
	private boolean intercept;
	private int animStep = 0;

	private final int fullSwipeFrames = 20;
	private final int stepFrames = 10;
	private final int stepOffset = 10;
	/**
	 * Compared with squared distances, so moveView and snapView skip moves closer than about 5.5
	 * px; e.g. an offset of (3,4) gives 25 < 30 and nothing moves.
	 */
	private final int edgeMargin = 30;
	//容器宽度
	private int containerWidth = 0;
	private int sliderWidth = 0;

	private boolean limitsSet;
	private int stretchFactor = 0;

	public FslUniqueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	/**
	 * 算出两点距离的平方
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @return
	 */
	private Float distanceSquared(Float x0, Float y0, Float x1, Float y1) {
		return ((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0));
	}

	private void initBounds() {
		int x, y;
		// Limits come from containerWidth at the first touch and are never recomputed; e.g. width
		// 480 gives 120 and 360.
		if (!limitsSet) {
			limitsSet = true;

			//左右触发边界
			leftLimit = containerWidth / 4;
			rightLimit = containerWidth * 3 / 4;
		}
		// Panel home rects are captured once from the panels' positions at the first touch, and
		// both stretching and restoring work from them.
		if (leftRect == null) {
			//控件左边x坐标以及顶部y坐标
			x = Math.round(leftPanel.getX());
			y = Math.round(leftPanel.getY());
			//初始化左边panel
			leftRect = new Rect(x, y, x + leftPanel.getWidth(), y + leftPanel.getHeight());
			x = Math.round(rightPanel.getX());
			y = Math.round(rightPanel.getY());
			//初始化右边panel
			rightRect = new Rect(x, y, x + rightPanel.getWidth(), y + rightPanel.getHeight());
		}
	}

	/**
	 * 移动滑动控件
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param v
	 */
	private void moveView(int left, int top, int right, int bottom, View v) {
		// snap dead zone
		if (distanceSquared((float) (left + 0), (float) (top + 0), v.getX(), v.getY()) < edgeMargin) {
			return;
		}
		v.layout(left, top, right, bottom);
		v.invalidate();
	}

	private void initView(Context context) {
		initialized = false;
		dragging = false;
		this.context = context;
		handler = new UiHandler(this);
    }
	
	/**
	 * 
	 * @param r
	 * @param v
	 */
	final void snapView(Rect r, View v) {
		//如果离靠近控件距离过近，则控件不动
		if (distanceSquared((float) (r.left + 0), (float) (r.top + 0), v.getX(), v.getY()) < edgeMargin) {
			return;
		}
		//移动控件到指定位置
		v.layout(r.left, r.top, r.right, r.bottom);
		//重绘view
		v.invalidate();
	}

	final void animateSwipe(SwipeParams p) {
		int offsetX = 0;
		// Past step 10 the swipe ends: the listener gets the position and direction, then the
		// slider and panels go back to their home rects.
		if (animStep > stepFrames) {
			animStep = 0;
			if (itr != null) {
				itr.onSwiped(position, p.toRight);
			}
			snapView(baseRect, slider);
			layoutPanels();
		} else {
			if (p.toRight) { // left to right
				// Linear from the release offset to the right edge; e.g. width 480, baseRect.left
				// 40, offset 100, step 5 gives (480-40-100)*5/10 = 170.
				offsetX = ((containerWidth - baseRect.left - p.offset) * animStep) / stepFrames;
			} else { // right to left
				// At step 10 this places the slider's right edge exactly at x = 0.
				offsetX = -(((baseRect.right + p.offset) * animStep) / stepFrames);
			}
			moveView(baseRect.left + p.offset + offsetX, p.top, baseRect.right + p.offset + offsetX, p.bottom, slider);
			handler.sendEmptyMessage(2);

			animStep++;

			Message m = new Message();
			m.what = 4;
			m.obj = p;
			handler.sendMessageDelayed(m, 10);
		}
	}

	private boolean isInside(float x, float y, Rect r) {
		if (x > r.left && x < r.right && y > r.top && y < r.bottom) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否拖动了滑动控件
	 * @param x
	 * @param y
	 * @param v
	 * @return
	 */
	private boolean isTouchingSlider(float x, float y, View v) {
		if (v == null) {
			return false;
		}
		//如果滑动控件坐标为空
		if (baseRect == null) {
			//获取当前控件左边x坐标
			int left = Math.round(v.getX());
			//获取当前控件顶部y坐标
			int top = Math.round(v.getY());
			//子控件宽度
			sliderWidth = v.getWidth();
			//构建一个区域
			baseRect = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
		}
		if (x > baseRect.left && x < baseRect.right && y > baseRect.top && y < baseRect.bottom)
			return true;
		return false;
	}

	/**
	 * 拉扯panel
	 */
	final void stretchPanels() {
		//获取点击的x偏移量
		float dx = downX + dragOffsetX - baseRect.left;
		//获取点击的y偏移量
		float dy = downY + dragOffsetX - baseRect.top;
		//获取偏移量距离
		float offset = dx * dx + dy * dy;
		
		// Panels stay put when the squared offset is under 1 or the slider width is still 0.
		if (Math.abs(offset) < 1) {
			return;
		}
		
		if (sliderWidth == 0) {
			return;
		}
		//滑动距离
		int stretch = Math.round((float) Math.sqrt(offset) / sliderWidth * 4 * stretchFactor);
		if (leftRect.right + stretch / 2 > baseRect.right)
			stretch = (baseRect.right - leftRect.right) * 2;

		// Each panel widens by stretch/2 on both sides and shifts up, its top by 3/2 stretch and
		// its bottom by stretch/2, so it also grows stretch pixels taller.
		int left = leftRect.left - stretch / 2;
		int top = leftRect.top - stretch * 3 / 2;
		int right = leftRect.right + stretch / 2;
		int bottom = leftRect.bottom - stretch / 2;
		moveView(left, top, right, bottom, leftPanel);

		left = rightRect.left - stretch / 2;
		top = rightRect.top - stretch * 3 / 2;
		right = rightRect.right + stretch / 2;
		bottom = rightRect.bottom - stretch / 2;
		moveView(left, top, right, bottom, rightPanel);
	}

	private void layoutPanels() {
		snapView(leftRect, leftPanel);
		snapView(rightRect, rightPanel);
	}

	/**
	 * 滑动控件弹出动画，每次移动一帧
	 */
	final void animateSnap() {
		int offsetX = 0;
		if (animStep > fullSwipeFrames) {
			animStep = 0;
			// 达到条件时使用回调方法
			if (itr != null) {
				itr.onSwiped(position, movingRight);
			}
			//重置控件
			snapView(baseRect, slider);
			layoutPanels();
		} else {
			
			if (movingRight) { // 往右，计算offsetX
				// E.g. width 480, baseRect.left 40, step 10 gives (480-40+10)*10/20 = 225; by step
				// 20 the left edge sits 10 px past the container's right edge.
				offsetX = ((containerWidth - baseRect.left + stepOffset) * animStep) / fullSwipeFrames;
			} else { // 往左，计算offsetX
				offsetX = -(((baseRect.right + stepOffset) * animStep) / fullSwipeFrames);
			}
			// 记录被触摸控件坐标及偏移量
			downX = slider.getX();
			downY = slider.getY();
			dragOffsetX = 0;
			dragOffsetY = 0;
			//移动按钮
			moveView(baseRect.left + offsetX, baseRect.top,
					baseRect.right + offsetX, baseRect.bottom, slider);
			handler.sendEmptyMessage(2);

			animStep++;

			handler.sendEmptyMessageDelayed(3, 10);
		}
	}

	/**
	 * 获取触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		initBounds();
		//x，y坐标
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		//首次按下
		case MotionEvent.ACTION_DOWN:
			//当不拦截事件、不拖动状态
			if (animStep <= 0 && !intercept && !dragging) {
				dragging = isTouchingSlider(event.getX(), event.getY(), slider);
				//记录被触摸控件坐标及偏移量
				if (dragging) {
					downX = event.getX();
					downY = event.getY();
					dragOffsetX = slider.getX() - downX;
					dragOffsetY = slider.getY() - downY;
				}
			}
			break;
		//手指抬起
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Middle band: baseRect's vertical span across the centre half of the width, e.g.
				// x from 120 to 360 for width 480.
				Rect r = new Rect(baseRect);
				r.left = containerWidth / 4;
				r.right = containerWidth * 3 / 4;
				boolean middleTouched = isInside(event.getX(), event.getY(), r);
				layoutPanels();
				//如果在drag middle point，然后抬起则回复原来位置
				if (middleTouched) {
					int left = 20;
					//赋予移动方向
					if (event.getX() > baseRect.left - dragOffsetX) { // right
						left = -20;
					}
					//移动控件
					moveView(baseRect.left + left, baseRect.top, 
							  baseRect.right + left, baseRect.bottom, slider);
					
					handler.sendEmptyMessageDelayed(1, 10);
				} else {
					// simulate a swipe action
					SwipeParams p = new SwipeParams(this);
					p.top = slider.getTop();
					p.bottom = slider.getBottom();
					p.offset = (int) (slider.getX() - baseRect.left);
					//如果松开的地方x坐标超过右边方位值
					if (event.getX() > rightLimit) {
						p.toRight = true;
						animStep = 1;
						animateSwipe(p);
					} else if (event.getX() < leftLimit) {
						p.toRight = false;
						animStep = 1;
						animateSwipe(p);
					} else {
						snapView(baseRect, slider);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//记录被触摸控件坐标及偏移量
			if (dragging) {
				downX = event.getX();
				downY = event.getY();
				//当前被触摸控件坐标+滑动偏移值即为控件应落位置
				int left = x + (int) dragOffsetX;
				int top = y + (int) dragOffsetY;
				moveView(left, top, left + baseRect.right - baseRect.left, 
						  top +baseRect.bottom - baseRect.top, slider);
				handler.sendEmptyMessage(2);
			}
			break;
		}
		return true;
	}

	public void setIntercept(boolean b) {
		intercept = b;
	}

	public void setItr(SwipeListener itr) {
		this.itr = itr;
	}

}
