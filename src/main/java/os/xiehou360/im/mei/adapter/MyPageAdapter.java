package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.view.View;

/**
 * 图片轮播页：与 CustomPagerAdapter 相同，以一组 View 为页面
 */
public class MyPageAdapter extends CustomPagerAdapter {

	public MyPageAdapter(List<View> views) {
		super(views);
	}
}
