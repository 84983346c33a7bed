/*
 * Runs a press-and-hold voice recorder for broadcasts and uploads each finished clip. A
 * ButtonListener on the send-voice button drives it. A press inflates the panel on first use, then
 * starts the recorder held by squareBottomView and a one-second counter thread. A release stops
 * recording and then either deletes the file or uploads it. The touch handler and the counter
 * share the recording, time and timeThread fields, and the counter reports through voiceHandler so
 * that label updates and the 60-second auto-send run on the handler's thread.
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

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;

public class BroadcastRecordVoiceView extends LinearLayout implements HttpMsg {
	private ImageView img_chat_voice_record;
	private TextView chat_record_voice_time_tv;
	private TextView chat_record_voice_tip_tv;
	private SquareBottomView squareBottomView;
	/**
	 * Set once init() has inflated the panel; until then the three view fields are null.
	 */
	private boolean init = false;
	private boolean recording;
	private Handler voiceHandler;
	/**
	 * Whole seconds counted by the counter thread. They are read for the label, the x:second
	 * upload extra, the minimum-length check and sendVoiceBroadcast.
	 */
	private int time;
	private ButtonListener buttonListener;
	/**
	 * Marks the one live counter. A thread keeps counting only while this field still holds it, so
	 * assigning null or a new thread retires the old one after its current sleep. The field is
	 * volatile so that change is seen across threads.
	 */
	private volatile Thread timeThread;
	UploadMultiMedia uploadMultiMedia;
	public BroadcastRecordVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Created here so it exists before any counter thread posts to it. A no-argument Handler
		// binds to the Looper of the thread that builds the view.
		initHandler();
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setSquareBottomView(SquareBottomView squareBottomView) {
		this.squareBottomView = squareBottomView;
	}

	public ButtonListener getButtonListener() {
		if (buttonListener == null)
			buttonListener = new ButtonListener();
		return buttonListener;
	}

	public void setButtonListener(ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * Inflates the recording layout into this view and finds its children. The touch listener
	 * calls it on the first press, and a second call would inflate the layout again.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_chat_recordvoice, this);

		img_chat_voice_record = (ImageView) findViewById(R.id.img_chat_voice_record);
		chat_record_voice_time_tv = (TextView) findViewById(R.id.chat_record_voice_time_tv);
		chat_record_voice_tip_tv = (TextView) findViewById(R.id.chat_record_voice_tip_tv);
		init = true;
	}

	private void initHandler() {
		voiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 comes from each counter tick and shows the seconds, e.g. 5 as 5''.
				// Message 2 comes when the counter reaches its 60-second cap.
				if (msg.what == 1)
					chat_record_voice_time_tv.setText(time + "''");
				else if (msg.what == 2)
					send();
			}
		};
	}

	/**
	 * Ends a recording that hit the 60-second cap. It resets the button, hides the panel and
	 * uploads, without the cancel-zone or too-short checks that a finger release applies.
	 */
	public void send() {
		squareBottomView.setVoiceButtonText(R.string.press_say);
		squareBottomView
				.setVoiceButtonbg(squareBottomView.isMode_day() ? R.drawable.btn_send_voice_msg_normal
						: R.drawable.btn_send_voice_msg_night_normal);
		setVisibility(View.GONE);
		recording = false;
		// When recordError is set, the recorder is not stopped here and nothing is uploaded.
		if (!squareBottomView.recordError) {
			squareBottomView.voiceBroadcastOperation.stop();
			uploadVoice();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	private void recordTime() {
		timeThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// The first increment happens before the first sleep, so time is 1 at once and n+1
				// after n seconds.
				time = 0;
				while (recording && timeThread == this) {
					time++;
					voiceHandler.sendEmptyMessage(1);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The cap is checked after each sleep. The tick that sets time to 60 comes at
					// about 59 s, and the check after the next sleep clears recording and posts
					// message 2. The loop then exits because recording is false.
					if (timeThread == this && time >= 60) {
						recording = false;
						voiceHandler.sendEmptyMessage(2);
					}
				}
			}
		};
		timeThread.start();
	}

	public void uploadVoice() {
		// The loading overlay opened here is closed in both upload callbacks and by the error
		// handler.
		squareBottomView.setLoading(null, R.string.operation_ing);
		uploadMultiMedia = new UploadMultiMedia(XiehouApplication.getInstance(), this, MutilMediaType.broadcastVoice);
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the counted seconds with the file as an extra field.
		map.put("x:second", String.valueOf(getTime()));
		uploadMultiMedia.setExtra(map);
		uploadMultiMedia.put(squareBottomView.voiceBroadcastOperation.getAudioFile(), new JSONObjectRet() {

			@Override
			public void onFailure(Exception responseError) {
				XiehouApplication.getInstance().showToast("上传失败");
				squareBottomView.setUnloading();
				// The failure is passed to QiniuUploadTool only when the error message, upload
				// type and upload token are all non-empty.
				if (Commtool.stringValid(responseError.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) && Commtool.stringValid(uploadMultiMedia.getUptoken())) {
					QiniuUploadTool qnTool = new QiniuUploadTool(getContext(), uploadMultiMedia.getUptoken(), uploadMultiMedia.getType(), responseError.getMessage());
					qnTool.sendData(); // 开始发送
				}
			}

			@Override
			public void onSuccess(JSONObject obj) {
				System.out.println(obj.toString());
				String url = obj.optString("url", "");
				squareBottomView.setUnloading();
				// A response without a non-empty url counts as a failed upload. Otherwise the
				// local file is renamed after the url, and the broadcast is sent with that url and
				// the duration.
				if (Commtool.stringValid(url)) {
					squareBottomView.voiceBroadcastOperation.reSetName(url);
					squareBottomView.sendVoiceBroadcast(url, time);
				} else {
					XiehouApplication.getInstance().showToast("上传失败");
				}
			}
		});
	}

	@Override
	public void despatch(Object one, Object two, Object three, int response,
			int requestCode, int act) {

	}

	@Override
	public void handleErrorInfo(String errorInfo, int requestCode,
			int actCode) {
		// Posts the error to handler so the overlay and toast are handled on the thread that built
		// this view, not on the caller's.
		Message message = new Message();
		message.obj = errorInfo;
		message.what = 100000;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// The overlay is closed for every message, while the toast appears only for code
			// 100000.
			squareBottomView.setUnloading();
			if (message.what == 100000)
				XiehouApplication.getInstance().showToast(
						String.valueOf(message.obj));
		}
	};

	public class ButtonListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int normalBg = R.drawable.btn_send_voice_msg_normal;

			// Only the send-voice button is handled; touches on any other view fall through to
			// return false.
			if (v.getId() == R.id.btn_send_voice_msg) {
				if (Commtool.getSDcardState()
						&& Commtool.freeSpaceOnSd() >= 15) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Inflates the panel on the first press, before the panel's views are used
						// below.
						if (!init)
							init();
                        squareBottomView.setVoiceButtonbg(squareBottomView.isMode_day() ? R.drawable.btn_send_voice_msg_press
                                : R.drawable.btn_send_voice_msg_night_press);
						squareBottomView.recordError = false;
						setVisibility(View.VISIBLE);
						squareBottomView.setVoiceButtonText(R.string.release_finish);
						chat_record_voice_tip_tv.setText(R.string.slide_voice_cancel);
						img_chat_voice_record
								.setImageResource(R.drawable.ic_chat_send_voice);
						recording = true;
						// recording must be true before the counter starts, since its loop exits
						// at once when the flag is false.
						recordTime();
						squareBottomView.voiceBroadcastOperation.start();
					}

						break;
					case MotionEvent.ACTION_MOVE:
						// The finger is in the cancel zone when it is left of the button's left
						// edge or more than 150 pixels above its top, in view coordinates. Here
						// the icon and tip only preview what a release will do.
						if (event.getX() < 0 || event.getY() < -150) {
							img_chat_voice_record
									.setImageResource(R.drawable.ic_chat_delete_voice);
							chat_record_voice_tip_tv
									.setText(R.string.release_voice_cancel);
						} else {
							img_chat_voice_record
									.setImageResource(R.drawable.ic_chat_send_voice);
							chat_record_voice_tip_tv
									.setText(R.string.slide_voice_cancel);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						squareBottomView
								.setVoiceButtonbg(!squareBottomView.isMode_day() ? R.drawable.btn_send_voice_msg_night_normal
										: normalBg);
						squareBottomView
								.setVoiceButtonText(R.string.press_say);
						setVisibility(View.GONE);
						if (recording) {
							recording = false;
							// Clearing timeThread makes the running counter leave its loop at the
							// next check, so it can no longer trigger the 60-second auto-send for
							// this recording.
							timeThread = null;
							if (!squareBottomView.recordError) {
								squareBottomView.voiceBroadcastOperation
										.stop();
								// A system cancel, or a release inside the cancel zone, deletes
								// the file.
								if (event.getAction() == MotionEvent.ACTION_CANCEL
										|| event.getX() < 0 || event.getY() < -150) {
									squareBottomView.voiceBroadcastOperation
											.deleteAudioFile();
								} else {
									// time must exceed 2. A release about 1.5 s after pressing
									// leaves time at 2 and the file is deleted, while about 2.1 s
									// gives 3 and the clip is uploaded.
									if (Integer.valueOf(time) > 2) {
										uploadVoice();
									} else {
										XiehouApplication.getInstance()
												.showToast("语音时间太短，未能发送");
										squareBottomView.voiceBroadcastOperation
												.deleteAudioFile();
									}
								}
							}
						}
						break;
					}
				} else {
					XiehouApplication.getInstance().showToast(
							"sd卡不存在或存储空间不足,不能正常录音！");
					squareBottomView
							.setVoiceButtonbg(!squareBottomView.isMode_day() ? R.drawable.btn_send_voice_msg_night_normal
									: normalBg);
				}
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	}
}
