/*
 * Makes the activity's shadowView visible only after the title bar animation ends; nothing runs at
 * its start, so the overlay stays hidden during the slide.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 标题栏滑出（进入搜索）结束时显示遮罩。
 */
class SlideInEndListener extends AnimatorListenerAdapter {
	private final SettingStealthDectionAddContactsActivity activity;

	SlideInEndListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.shadowView.setVisibility(View.VISIBLE);
	}
}
