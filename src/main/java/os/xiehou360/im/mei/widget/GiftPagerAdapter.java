/*
 * Serves page views that are built elsewhere. instantiateItem adds the view at that position to
 * the pager and returns it as the key, which isViewFromObject compares by identity. destroyItem
 * detaches the view again, and the list keeps it for the next instantiateItem.
 */
package os.xiehou360.im.mei.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 聊吧礼物面板的分页：每页一个礼物格子视图
 */
public class GiftPagerAdapter extends PagerAdapter {

	private ScrollChatroomGiftVeiw giftView;
	private List pages;

	public GiftPagerAdapter(ScrollChatroomGiftVeiw giftView, List pages) {
		this.giftView = giftView;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
