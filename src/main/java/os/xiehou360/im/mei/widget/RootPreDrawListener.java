/*
 * Pre-draw hook that waits for a non-zero width, then stores width and height on the football view
 * and looks up its children.
 */
package os.xiehou360.im.mei.widget;

import android.view.ViewTreeObserver;

/**
 * 足球视图第一次排好版时记下宽高并找到子视图（只做一次）
 */
public class RootPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private AnimationFootBallView view;

	public RootPreDrawListener(AnimationFootBallView view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		// Returning true lets the frame draw while the view is still unsized.
		if (view.getWidth() == 0) {
			return true;
		}
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		view.width = view.getWidth();
		view.height = view.getHeight();
		view.findViews();
		return true;
	}
}
