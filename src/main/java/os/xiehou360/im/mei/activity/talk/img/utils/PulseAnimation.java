/*
 * Scales a view about its own center while fading it, interpolating both linearly between the
 * given start and end values.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 标签圆点的脉冲：以自身中心从fromScale放大到toScale，同时透明度从fromAlpha变到toAlpha。
 */
public class PulseAnimation extends Animation {

	private float fromAlpha;
	private float toAlpha;
	private float fromScale;
	private float toScale;
	private float pivotX;
	private float pivotY;

	public PulseAnimation(float fromAlpha, float toAlpha, float fromScale, float toScale) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.fromScale = fromScale;
		this.toScale = toScale;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot is the view's center, which is known only once the framework passes the size
		// in here.
		pivotX = width / 2f;
		pivotY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
		float scale = fromScale + (toScale - fromScale) * interpolatedTime;
		// setScale replaces the whole matrix; for example, a scale from 1 to 2 at time 0.5 gives
		// 1.5 about the center.
		t.getMatrix().setScale(scale, scale, pivotX, pivotY);
	}
}
