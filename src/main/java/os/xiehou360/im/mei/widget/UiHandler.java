/*
 * Runs each step of an FslUniqueView on the handler's thread, picking the view's method by message
 * code. Code 4 must carry a SwipeParams as its object, and unknown codes are ignored.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;

/**
 * FslUniqueView 的帧消息：1 滑块弹回原位，2 拉扯两边panel，3 弹出动画下一帧，4 甩出动画下一帧
 */
public class UiHandler extends Handler {

	private FslUniqueView view;

	public UiHandler(FslUniqueView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.snapView(view.baseRect, view.slider);
			break;
		case 2:
			view.stretchPanels();
			break;
		case 3:
			view.animateSnap();
			break;
		case 4:
			view.animateSwipe((SwipeParams) msg.obj);
			break;
		}
	}
}
