/*
 * A one-shot pre-draw listener that waits until the bottom view has a nonzero height, copies that
 * height into bottomOffset, and unregisters itself.
 */
package os.xiehou360.im.mei.widget;

import android.view.ViewTreeObserver;

/**
 * 底部栏排好版后记下它的高度：球停在它上方
 */
public class BottomPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private AnimationFootBallView view;

	public BottomPreDrawListener(AnimationFootBallView view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		if (view.bottomView.getHeight() == 0) {
			// Returning true lets the frame draw; the listener stays registered until a real
			// height appears.
			return true;
		}
		view.bottomView.getViewTreeObserver().removeOnPreDrawListener(this);
		view.bottomOffset = view.bottomView.getHeight();
		return true;
	}
}
