/*
 * Waits for the gate to be laid out: pre-draw passes go on until it has a non-zero width, then the
 * listener removes itself and starts the rotation if the football view is visible.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 球门排好版后开始转球、踢球（只开始一次）
 */
public class GatePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private AnimationFootBallView view;
	private View gate;

	public GatePreDrawListener(AnimationFootBallView view) {
		this.view = view;
		this.gate = view.findViewById(os.xiehou360.im.mei.R.id.football_iv_gate);
	}

	@Override
	public boolean onPreDraw() {
		if (gate == null || gate.getWidth() == 0) {
			return true;
		}
		gate.getViewTreeObserver().removeOnPreDrawListener(this);
		if (view.getVisibility() == View.VISIBLE) {
			view.startRotation();
		}
		return true;
	}
}
