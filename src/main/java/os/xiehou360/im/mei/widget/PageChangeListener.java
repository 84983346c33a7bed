/*
 * Forwards each page selection of the ViewPager to giftView.pageControl.generatePageControl with
 * the new index; scrolling and scroll-state events are ignored.
 */
package os.xiehou360.im.mei.widget;

import android.support.v4.view.ViewPager;

/**
 * 聊吧礼物面板翻页时，页码指示器跟着标出当前页
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private ScrollChatroomGiftVeiw giftView;

	public PageChangeListener(ScrollChatroomGiftVeiw giftView) {
		this.giftView = giftView;
	}

	@Override
	public void onPageSelected(int position) {
		// A null pageControl is skipped.
		if (giftView.pageControl != null) {
			giftView.pageControl.generatePageControl(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
