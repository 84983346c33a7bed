package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UniqueViewPager extends ViewPager {

    boolean enabled = true;

    public UniqueViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // enabled is reset at each new touch and set by canScroll, so interception follows the
        // last scroll test of the current gesture.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            this.enabled = true;
        }
        if (this.enabled == true) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    /**
     * The pager's own drag is turned off when a child view is tested for scrolling, and turned
     * back on when the pager itself is tested.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        if (v != this) {
            this.enabled = false;
            return false;
        } else {
            this.enabled = true;
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
