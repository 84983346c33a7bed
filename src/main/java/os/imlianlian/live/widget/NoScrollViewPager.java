/*
 * Returning false from both touch methods leaves touches to the pages' own views and keeps drags
 * from turning pages.
 */
package os.imlianlian.live.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的ViewPager，只由setCurrentItem切换。
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void setCurrentItem(int item) {
		// Only this overload jumps without animation; setCurrentItem(item, true) still scrolls
		// smoothly.
		super.setCurrentItem(item, false);
	}
}
