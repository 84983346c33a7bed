/*
 * Posts player poses to the view's handler from a background thread, so the 300 ms pause between
 * the kick frame and the next pose does not block the UI; a run posts one or two messages, each
 * with what 1.
 */
package os.xiehou360.im.mei.widget;

import android.os.Message;

/**
 * 球员随球换姿势：slow 时准备踢球；speed 时先出脚（rotate），300 毫秒后收回（speed）
 */
public class FootballStateThread extends Thread {

	private AnimationFootBallView view;
	private FootballState state;

	public FootballStateThread(AnimationFootBallView view, FootballState state) {
		this.view = view;
		this.state = state;
	}

	@Override
	public void run() {
		if (state == FootballState.speed) {
			send(FootballState.rotate);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
		send(state);
	}

	private void send(FootballState s) {
		Message message = view.handler.obtainMessage(1, s);
		view.handler.sendMessage(message);
	}
}
