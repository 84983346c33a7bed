/*
 * Hides the activity's shadowView once the title bar is back, using GONE rather than INVISIBLE so
 * the overlay takes no layout space; SlideInEndListener shows it again.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 标题栏滑回（退出搜索）结束时隐藏遮罩。
 */
class SlideOutEndListener extends AnimatorListenerAdapter {
	private final SettingStealthDectionAddContactsActivity activity;

	SlideOutEndListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.shadowView.setVisibility(View.GONE);
	}
}
