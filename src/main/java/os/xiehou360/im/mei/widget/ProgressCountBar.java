/*
 * Counts down on the bar itself: start sets max and progress to the seconds given and runs a
 * CountDownTimer that lowers the progress and reports the seconds left on each tick, ending at 0
 * with onFinish. A new start cancels the old countdown.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 倒计时进度条：start(秒数)后每秒回调onTick(剩余秒数)并减少进度，到0时回调onFinish()。
 */
public class ProgressCountBar extends ProgressBar {

	private CountDownTimer timer;
	private ProgressUpdateListener progressUpdateListener;

	public ProgressCountBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressCountBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setProgressUpdateListener(ProgressUpdateListener listener) {
		progressUpdateListener = listener;
	}

	public void start(int seconds) {
		cancel();
		setMax(seconds);
		setProgress(seconds);
		// 1000L keeps seconds x 1000 in long arithmetic, so large counts do not overflow int.
		timer = new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds the remaining time up, e.g. 9,400 ms gives 10 and 8,999 ms gives 9.
				int left = (int) ((millisUntilFinished + 999) / 1000);
				setProgress(left);
				if (progressUpdateListener != null) {
					progressUpdateListener.onTick(left);
				}
			}

			@Override
			public void onFinish() {
				setProgress(0);
				if (progressUpdateListener != null) {
					progressUpdateListener.onFinish();
				}
			}
		};
		timer.start();
	}

	/**
	 * Stops the countdown without resetting the bar or calling onFinish; a second call does
	 * nothing.
	 */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public interface ProgressUpdateListener {
		void onTick(int duration);

		void onFinish();
	}
}
