/*
 * A two-state switch view drawn entirely in onDraw as a rounded track with a round knob. A click
 * flips the state through setStatus, which stores it, redraws and then notifies both kinds of
 * listener, while setStatusUnListener changes and redraws the state with no callbacks.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击在开、关之间切换并回调监听（OnSwitchChangedListener 的 status 1为开、0为关；
 * OnSwitchChangedListener2 的 status 0为开、1为关，如频道聊天的开关状态）；
 * setStatus改变状态并回调，setStatusUnListener只改状态不回调。
 */
public class SlideSwitch extends View implements View.OnClickListener {

	/**
	 * These internal values go to the first listener as they are; the second listener receives
	 * them inverted.
	 */
	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;

	private int status = SWITCH_OFF;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private OnSwitchChangedListener onSwitchChangedListener;
	private OnSwitchChangedListener2 onSwitchChangedListener2;

	public SlideSwitch(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp unless the parent's measure spec dictates otherwise; at density 2
		// that is 104 by 60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height is both the track's corner radius and the knob radius, e.g. a height of
		// 60 gives 30; the knob is drawn 2 px smaller so a rim of track shows round it.
		float radius = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(status == SWITCH_ON ? 0xff4cd964 : 0xffcccccc);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(0xffffffff);
		// The knob centre sits one radius in from the left edge when off and from the right edge
		// when on.
		float cx = status == SWITCH_ON ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	@Override
	public void onClick(View v) {
		setStatus(status != SWITCH_ON);
	}

	public void setStatus(boolean on) {
		setStatusUnListener(on);
		// Both listeners fire on every call, even when the status did not change.
		if (onSwitchChangedListener != null) {
			onSwitchChangedListener.onSwitchChanged(this, status);
		}
		if (onSwitchChangedListener2 != null) {
			// Inverted for this listener: on is reported as 0 and off as 1.
			onSwitchChangedListener2.onSwitchChanged(this, status == SWITCH_ON ? 0 : 1);
		}
	}

	public void setStatusUnListener(boolean on) {
		status = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		onSwitchChangedListener = listener;
	}

	public void setOnSwitchChangedListener2(OnSwitchChangedListener2 listener) {
		onSwitchChangedListener2 = listener;
	}

	public interface OnSwitchChangedListener {
		public void onSwitchChanged(SlideSwitch obj, int status);
	}

	public interface OnSwitchChangedListener2 {
		public void onSwitchChanged(SlideSwitch obj, int status);
	}
}
