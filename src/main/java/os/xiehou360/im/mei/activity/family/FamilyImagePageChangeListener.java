/*
 * Keeps the album activity's current index and its page counter in step with the pager as pages
 * are selected.
 */
package os.xiehou360.im.mei.activity.family;

import android.support.v4.view.ViewPager;

/**
 * 家族相册翻页时更新页码（从 1 数起）。
 */
class FamilyImagePageChangeListener implements ViewPager.OnPageChangeListener {

	private final FamilyImageActivity host;

	FamilyImagePageChangeListener(FamilyImageActivity host) {
		this.host = host;
	}

	@Override
	public void onPageSelected(int position) {
		host.currentIndex = position;
		// Position is zero-based, so the third of five photos shows 3/5.
		host.pageCountText.setText((position + 1) + "/" + host.photos.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
