/*
 * Shows a hold-to-talk overlay for the chat screen while a voice message is being recorded.
 * ButtonListener, attached to the voice button, inflates the layout the first time the button is
 * pressed, starts recording through the chat activity, and starts a counter thread. On release it
 * stops recording and either sends the audio or deletes it, depending on where the finger is and
 * how long the button was held. The counter thread adds one to time each second and posts to
 * voiceHandler, which updates the seconds label on the main thread; at 60 seconds it posts a
 * second message that sends automatically. recording and recordThread are shared between the two
 * threads, and setActivity must be called before any touch.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class ChatRecordVoiceView extends LinearLayout {

	private TextView chat_record_voice_time_tv;
	private TextView chat_record_voice_tip_tv;
	private ButtonListener buttonListener;
	private Handler voiceHandler;
	private int time;
	private boolean recording;
	/**
	 * Volatile so the counter thread sees the main thread clear or replace it; each counter loop
	 * ends once this field no longer refers to itself.
	 */
	private volatile Thread recordThread;
	private ImageView img_chat_voice_record;
	private ChatActivity chatActivity;
	/**
	 * The layout is inflated on the first ACTION_DOWN rather than in the constructor.
	 */
	private boolean init = false;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void setActivity(ChatActivity activity) {
		chatActivity = activity;
	}

	public ButtonListener getButtonListener() {
		if (buttonListener == null) {
			buttonListener = new ButtonListener();
		}
		return buttonListener;
	}

	public void setButtonListener(ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public ChatRecordVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initHandler();
	}

	public void init() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_chat_recordvoice, this);
		img_chat_voice_record = (ImageView) findViewById(R.id.img_chat_voice_record);
		chat_record_voice_time_tv = (TextView) findViewById(R.id.chat_record_voice_time_tv);
		chat_record_voice_tip_tv = (TextView) findViewById(R.id.chat_record_voice_tip_tv);

		init = true;
	}

	private void initHandler() {
		// A Handler created without a Looper binds to the creating thread's looper, which is the
		// main thread when this view is built from a layout, so label updates and sending run
		// there.
		voiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					chat_record_voice_time_tv.setText(time + "''");
				} else if (msg.what == 2 && msg.obj == recordThread) {
					send();
				}
			}
		};
	}

	/**
	 * Restores the button, hides the overlay and ends recording; the audio is stopped and sent
	 * only if the activity reported no recording error. Any exception is caught and ignored.
	 */
	public void send() {
		try {
			chatActivity.setVoiceButtonText(R.string.press_say);
			chatActivity.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
			setVisibility(View.GONE);
			recording = false;
			if (!chatActivity.recordError) {
				chatActivity.voiceChatOperation.stop();
				chatActivity.sendVoiceMessage();
			}
		} catch (Exception e) {
		}
	}

	public class ButtonListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			chatActivity.greet_tip_ll.setVisibility(View.GONE);
			if (v.getId() == R.id.btn_send_voice_msg) {
				// Checked on every touch event; with no card or too little free space, only a
				// toast is shown and the button background is reset, and no recording state
				// changes.
				if (!Commtool.getSDcardState() || Commtool.freeSpaceOnSd() < 15) {
					XiehouApplication.getInstance().showToast("sd卡不存在或存储空间不足,不能正常录音！");
					chatActivity.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
				} else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!init) {
							init();
						}
						chatActivity.setVoiceButtonbg(R.drawable.btn_send_voice_msg_press);
						chatActivity.recordError = false;
						setVisibility(View.VISIBLE);
						chatActivity.setVoiceButtonText(R.string.release_finish);
						chat_record_voice_tip_tv.setText(R.string.slide_voice_cancel);
						img_chat_voice_record.setImageResource(R.drawable.ic_chat_send_voice);
						recording = true;
						// The counter starts before the recorder, so time is already 1 during the
						// first second.
						recordTime();
						chatActivity.voiceChatOperation.start();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						chatActivity.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
						chatActivity.setVoiceButtonText(R.string.press_say);
						setVisibility(View.GONE);
						// recording is already false after an auto-send at 60 seconds, so a later
						// release only resets the button.
						if (recording) {
							recording = false;
							// Clearing the field ends the counter loop at its next check and makes
							// any pending auto-send message stale.
							recordThread = null;
							if (!chatActivity.recordError) {
								chatActivity.voiceChatOperation.stop();
								// 手指滑出按钮区域松开则取消发送
								if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getX() < 0 || event.getY() < -150) {
									chatActivity.voiceChatOperation.deleteAudioFile();
								} else {
									// Because time is counted up at the start of each second,
									// holding for 2.5 s gives time 3 and sends, while 1.5 s gives
									// 2 and deletes.
									if (Integer.valueOf(time) > 2) {
										chatActivity.sendVoiceMessage();
									} else {
										XiehouApplication.getInstance().showToast("语音时间太短，未能发送");
										chatActivity.voiceChatOperation.deleteAudioFile();
									}
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getX() < 0 || event.getY() < -150) {
							img_chat_voice_record.setImageResource(R.drawable.ic_chat_delete_voice);
							chat_record_voice_tip_tv.setText(R.string.release_voice_cancel);
						} else {
							img_chat_voice_record.setImageResource(R.drawable.ic_chat_send_voice);
							chat_record_voice_tip_tv.setText(R.string.slide_voice_cancel);
						}
						break;
					}
				}
			}
			return false;
		}
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	private void recordTime() {
		recordThread = new Thread() {
			@Override
			public void run() {
				super.run();
				time = 0;
				while (recording && recordThread == this) {
					time++;
					voiceHandler.sendEmptyMessage(1);
					try {
						// If the sleep is interrupted, the interruption is only logged and the
						// loop continues.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 录音最长60秒，到时自动发送
					if (time >= 60 && recordThread == this) {
						recording = false;
						voiceHandler.obtainMessage(2, this).sendToTarget();
					}
				}

			}
		};
		recordThread.start();
	}
}
