/*
 * Keeps the viewer's current position and its counter in step with the pager.
 */
package os.xiehou360.im.mei.activity.talk;

import android.support.v4.view.ViewPager;

/**
 * 翻页时记下当前图片（下载用它），计数显示“第几张/共几张”。
 */
public class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private TalkTagImageViewActivity activity;

	public ImagePageChangeListener(TalkTagImageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.position = position;
		// Positions start at 0, so the third of five pages shows 3/5.
		activity.countView.setText((position + 1) + "/" + activity.adapter.getCount());
	}
}
