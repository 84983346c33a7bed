/*
 * Builds a press-and-hold touch listener that drives voiceManager on the page given by
 * setActivity. A press records the start time and starts recording; a cancel or a release under
 * one second stops it and resets; a longer release stores the whole seconds and calls
 * onRecordFinished.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.MotionEvent;
import android.view.View;

import os.xiehou360.im.mei.activity.ChatBaseActivity;

/**
 * 聊吧按住说话：按下开始录音、计时，松开停止并交给页面（onRecordFinished）；不足 1 秒的作废
 */
public class ChatRoomVoiceRecorder {

	private ChatBaseActivity activity;
	/**
	 * 0 means no press is in progress; reset puts it back to 0.
	 */
	private long startTime;
	private String time = "0";

	public void setActivity(ChatBaseActivity activity) {
		this.activity = activity;
	}

	/** 录音秒数 */
	public String getTime() {
		return time;
	}

	public void reset() {
		startTime = 0;
		time = "0";
	}

	public View.OnTouchListener getButtonListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Until the page and its voiceManager exist, touches are not consumed and no
				// recording starts.
				if (activity == null || activity.voiceManager == null) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clears the page's failure flag so a failure from an earlier attempt cannot
					// block this one.
					activity.voiceFailed = false;
					startTime = System.currentTimeMillis();
					activity.voiceManager.startRecord();
					break;
				case MotionEvent.ACTION_CANCEL:
					if (startTime != 0) {
						activity.voiceManager.stopRecord();
						reset();
					}
					break;
				case MotionEvent.ACTION_UP:
					// A release with no recorded press, for example after a cancel, is ignored.
					if (startTime == 0) {
						break;
					}
					// Integer division truncates: 1999 ms gives 1 second and is kept; 999 ms gives
					// 0 and is discarded.
					long seconds = (System.currentTimeMillis() - startTime) / 1000;
					if (seconds < 1) {
						activity.voiceManager.stopRecord();
						reset();
					} else if (!activity.voiceFailed) {
						time = String.valueOf(seconds);
						activity.onRecordFinished();
					}
					break;
				}
				// Once wired, every event is consumed so the button keeps getting the move and
				// release events.
				return true;
			}
		};
	}
}
