/*
 * Same behavior as ResizeLayout over a LinearLayout: each onSizeChanged goes to an optional
 * listener with the number of earlier changes.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化（如软键盘弹出、收起）时回调OnResizeListener；count为此前的变化次数，第一次为0。
 */
public class ResizeLinerLayout extends LinearLayout {

	private OnResizeListener mListener;
	private int count;

	public ResizeLinerLayout(Context context) {
		super(context);
	}

	public ResizeLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh, count);
		}
		// Incremented after the callback, so the listener sees the earlier value; changes that
		// happen while no listener is set are counted too.
		count++;
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh, int count);
	}
}
