/*
 * A ViewPager that catches IllegalArgumentException from its own touch handling and reports the
 * event as unhandled instead of letting the exception propagate.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager里放可缩放的图片时，多指触摸可能让ViewPager抛出IllegalArgumentException
 * （pointerIndex out of range），这里吞掉该异常。
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// Returning false marks the event as not consumed; in onInterceptTouchEvent the same
			// value leaves the gesture with the children.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}
}
