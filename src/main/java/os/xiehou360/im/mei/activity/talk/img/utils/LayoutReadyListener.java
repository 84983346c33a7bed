/*
 * Defers placing tags until the group's first layout pass has given it a size.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.view.ViewTreeObserver;

/**
 * 等TagsViewGroup第一次布局、有了尺寸后再放标签（只执行一次）。
 */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private TagsViewGroup group;

	public LayoutReadyListener(TagsViewGroup group) {
		this.group = group;
	}

	@Override
	public void onGlobalLayout() {
		// Removed before adding tags, because global layout fires on every pass and would
		// otherwise repeat addTagViews.
		group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		group.addTagViews();
	}
}
