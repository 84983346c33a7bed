/*
 * A FrameLayout that slides itself back and forth horizontally using a repeating linear
 * TranslateAnimation, started by startMove() and removed by des().
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/** The clouds behind the love tree: they drift across while started, until des() stops them. */
public class CloundView extends FrameLayout {

	private TranslateAnimation animation;

	public CloundView(Context context) {
		super(context);
	}

	public CloundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startMove() {
		// X moves from -30% to +30% of the parent's width. The Y offsets are 0, so the movement is
		// horizontal only.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(20000);
		animation.setRepeatCount(Animation.INFINITE);
		// REVERSE together with INFINITE sends it out over 20 s and back over 20 s, with no end.
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		startAnimation(animation);
	}

	/** Stops the drift. */
	public void des() {
		clearAnimation();
		// Each startMove() builds a new animation, so the field is simply dropped here.
		animation = null;
	}
}
