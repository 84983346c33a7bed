/*
 * Serves a fixed list of ready-made views as ViewPager pages. A view is added to the container
 * when its page is instantiated and removed when it is destroyed, and each view is its own page
 * key.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以一组 View 为页面的 ViewPager 适配器
 */
public class CustomPagerAdapter extends PagerAdapter {
	private List<View> views;

	public CustomPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Adding a view that already has a parent throws, so a view that is still attached is not
		// added again.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
