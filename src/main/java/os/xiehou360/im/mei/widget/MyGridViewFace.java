/*
 * A GridView that always measures to its full content height and reports finger lifts to an
 * optional keyUpListener. onMeasure gives the grid an AT_MOST height far larger than any screen,
 * so every row is laid out and the grid does not scroll on its own inside a scrolling parent. Lift
 * events reach the listener from the grid's own touch handling and from intercepting a child's
 * touch.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridViewFace extends GridView {
    public MyGridViewFace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewFace(Context context) {
        super(context);
    }

    public MyGridViewFace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * * 手指抬起监听接口 *
     */
    public interface keyUpListener {
        /**
         * * 按键抬起 *
         */
        public void keyUp();
    }

    /**
     * * 自定制监听接口 *
     */
    keyUpListener kListener;

    /**
     * @return the kListener *
     */
    public keyUpListener getkListener() {
        return kListener;
    }

    public void setkListener(keyUpListener kListener) {
        this.kListener = kListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && kListener != null) {
            kListener.keyUp();
        }
        return super.onTouchEvent(ev);
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // When a child holds the touch, returning true on its up sends that child a cancel instead
        // of the up.
        if (ev.getAction() == MotionEvent.ACTION_UP && kListener != null) {
            kListener.keyUp();

            flag = true;
        } else {
            flag = super.onInterceptTouchEvent(ev);

        }
        return flag;

    };
}
