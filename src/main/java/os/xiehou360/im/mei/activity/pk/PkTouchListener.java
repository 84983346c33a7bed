/*
 * Touch handler that closes a pop-up page when the finger lifts above topLine or below bottomLine,
 * measured in screen coordinates.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 点在居中的内容区（topLine 与 bottomLine 之间）以外就关掉弹出页。
 */
public class PkTouchListener implements View.OnTouchListener {
	private Activity activity;
	private int topLine, bottomLine;

	public PkTouchListener(Activity activity, int topLine, int bottomLine) {
		this.activity = activity;
		this.topLine = topLine;
		this.bottomLine = bottomLine;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getRawY is a screen coordinate: with lines at 300 and 1500, a lift at y 200 or 1600
		// closes the page, while one at 800 returns false so the content still gets the touch.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& (event.getRawY() < topLine || event.getRawY() > bottomLine)) {
			activity.finish();
			return true;
		}
		return false;
	}
}
