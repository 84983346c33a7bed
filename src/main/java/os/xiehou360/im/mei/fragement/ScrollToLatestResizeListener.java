/*
 * Scrolls to the latest broadcast on the call with count 1 or when the height shrinks. A taller or
 * equal height on any later call leaves the list where it is.
 */
package os.xiehou360.im.mei.fragement;

/**
 * 广场标签页的布局变矮（软键盘弹出）或第一次布局时，列表滚到最新一条
 */
class ScrollToLatestResizeListener implements ResizeListener {
	private final SquareFragment fragment;

	ScrollToLatestResizeListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh, int count) {
		if (count == 1 || h < oldh) {
			fragment.scrollToLatest();
		}
	}
}
