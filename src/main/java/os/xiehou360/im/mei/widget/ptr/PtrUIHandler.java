/*
 * Callbacks through which a pull-to-refresh header follows the pull: back to rest, each position
 * change, refresh start and refresh end.
 */
package os.xiehou360.im.mei.widget.ptr;

/**
 * 下拉刷新头部的界面回调。
 */
public interface PtrUIHandler {

	/** 回到初始位置 */
	public void onUIReset(PtrFrameLayout frame);

	/** 开始下拉；offset为当前下拉距离，refreshOffset为松手即刷新的距离 */
	public void onUIPositionChange(PtrFrameLayout frame, int offset, int refreshOffset);

	public void onUIRefreshBegin(PtrFrameLayout frame);

	public void onUIRefreshComplete(PtrFrameLayout frame);
}
