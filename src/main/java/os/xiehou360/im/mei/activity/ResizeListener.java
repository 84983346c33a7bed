/*
 * Shows the contacts screen's shadow view when the layout's height shrinks, and hides it when the
 * height grows or stays the same.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import os.xiehou360.im.mei.widget.ResizeLayout;

/**
 * 输入法弹出（布局变矮）时显示遮罩，收起时隐藏。
 */
class ResizeListener implements ResizeLayout.OnResizeListener {
	private final SettingStealthDectionAddContactsActivity activity;

	ResizeListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh, int count) {
		if (oldh > 0) {
			activity.shadowView.setVisibility(h < oldh ? View.VISIBLE : View.GONE);
		}
	}
}
