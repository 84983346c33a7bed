/*
 * Counts a TextView up or down from the number it currently shows to a target over one second.
 */
package os.xiehou360.im.mei.activity.channel;

import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 频道魅力值数字从当前显示的值滚动到新值
 */
public class ChannelNumAnim {

	public static void startAnim(final TextView textView, final int to) {
		if (textView == null) {
			return;
		}
		int from = 0;
		try {
			// Text that is not an integer, such as an empty string, is treated as 0, so the count
			// starts from zero.
			from = Integer.parseInt(textView.getText().toString().trim());
		} catch (Exception e) {
		}
		// When the numbers are equal, no animator is made and the text is simply set.
		if (from == to) {
			textView.setText("" + to);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields Integer values, so each frame shows a whole number, for example
				// 120, 121 and so on up to 150.
				textView.setText("" + animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
