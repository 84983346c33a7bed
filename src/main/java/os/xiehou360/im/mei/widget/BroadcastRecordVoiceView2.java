/*
 * Records a voice clip while the send-voice button is held and uploads it as a broadcast through
 * squareBottomView. The ButtonListener handles the touch sequence: the first press inflates the
 * panel, each press starts the recorder and a counter thread, and the release either deletes the
 * file or uploads it. The counter ticks once a second and posts to voiceHandler, which updates the
 * seconds label and, at 60 seconds, calls send(). Upload success, failure and error callbacks all
 * close the loading overlay. stopRecord ends a recording without sending it.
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

public class BroadcastRecordVoiceView2 extends LinearLayout implements HttpMsg {
	private ImageView img_chat_voice_record;
	private TextView chat_record_voice_time_tv;
	private TextView chat_record_voice_tip_tv;
	private SquareBottomView2 squareBottomView;
	/**
	 * Becomes true after init() inflates the panel; before that the three view fields are null.
	 */
	private boolean init = false;
	private boolean recording;
	private Handler voiceHandler;
	/**
	 * Seconds counted by the counter thread. The label, the x:second upload extra, the
	 * minimum-length check and sendVoiceBroadcast all read it.
	 */
	private int time;
	/**
	 * The counter currently allowed to run. A counter loops only while it is still the value held
	 * here, so replacing the field or setting it to null stops an older thread after its sleep.
	 * The field is volatile so the change is seen across threads.
	 */
	private volatile Thread timeThread;
	private ButtonListener buttonListener;
	UploadMultiMedia uploadMultiMedia;
	public BroadcastRecordVoiceView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must exist before any counter thread starts posting. A Handler made with no argument
		// uses the Looper of the constructing thread.
		initHandler();
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setSquareBottomView(SquareBottomView2 squareBottomView) {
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
	 * Inflates the recording layout and finds its children. The touch listener calls it once on
	 * the first press, and a repeat call would inflate the layout twice.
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
				// A code of 1 is a counter tick and shows the seconds, e.g. 7 as 7''. A code of 2
				// means the 60-second cap was reached.
				if (msg.what == 1)
					chat_record_voice_time_tv.setText(time + "''");
				else if (msg.what == 2)
					send();
			}
		};
	}

	/**
	 * Ends a recording that hit the 60-second cap. It resets the button, hides the panel and
	 * uploads, skipping the cancel-zone and too-short checks that apply on release.
	 */
	public void send() {
		squareBottomView.setVoiceButtonText(R.string.press_say);
		squareBottomView
				.setVoiceButtonbg(squareBottomView.isMode_day() ? R.drawable.btn_send_voice_msg_normal
						: R.drawable.btn_send_voice_msg_night_normal);
		setVisibility(View.GONE);
		recording = false;
		// If recordError is set, the recorder is not stopped and no upload starts.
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
				// time is incremented before the first sleep, so it reads 1 at once and n+1 after
				// n seconds.
				time = 0;
				while (recording && timeThread == this) {
					time++;
					voiceHandler.sendEmptyMessage(1);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The cap is checked after each sleep. time reaches 60 at about 59 s, and one
					// second later recording is cleared and code 2 is posted. The loop then ends
					// because recording is false.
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
		// The overlay opened here is closed in each upload callback and by the error handler.
		squareBottomView.setLoading(null, R.string.operation_ing);
		uploadMultiMedia = new UploadMultiMedia(XiehouApplication.getInstance(), this, MutilMediaType.broadcastVoice);
		HashMap<String, String> map = new HashMap<String, String>();
		// Attaches the counted seconds to the upload as an extra field.
		map.put("x:second", String.valueOf(getTime()));
		uploadMultiMedia.setExtra(map);
		uploadMultiMedia.put(squareBottomView.voiceBroadcastOperation.getAudioFile(), new JSONObjectRet() {
			
			@Override
			public void onFailure(Exception responseError) {
				XiehouApplication.getInstance().showToast("上传失败");
				squareBottomView.setUnloading();
				// QiniuUploadTool is built only when the error message, upload type and upload
				// token are all non-empty.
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
				// A missing or empty url counts as a failed upload. Otherwise the local file is
				// renamed after the url, and the broadcast is sent with that url and the duration.
				if (Commtool.stringValid(url)) {
					squareBottomView.voiceBroadcastOperation.reSetName(url);
					squareBottomView.sendVoiceBroadcast(url, time);
				}else{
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
		// Forwards the error to handler so the overlay and toast are handled on the thread that
		// created this view.
		Message message = new Message();
		message.obj = errorInfo;
		message.what = 100000;
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// The overlay is closed for every message; the toast appears only for code 100000.
			squareBottomView.setUnloading();
			if (message.what == 100000)
				XiehouApplication.getInstance().showToast(
						String.valueOf(message.obj));
		}
	};

	public class ButtonListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int normalBg = R.drawable.btn_send_voice_msg_normal;

			// Only the send-voice button is handled; other views reach return false untouched.
			if (v.getId() == R.id.btn_send_voice_msg) {
				if (Commtool.getSDcardState()
						&& Commtool.freeSpaceOnSd() >= 15) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Inflates the panel on first press, before the panel's views are set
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
						// recording is set before the counter starts, because its loop ends
						// immediately when the flag is false.
						recordTime();
						squareBottomView.voiceBroadcastOperation.start();
					}

						break;
					case MotionEvent.ACTION_MOVE:
						// The cancel zone is left of the button's left edge or more than 150
						// pixels above its top, in view coordinates. On a move, only the icon and
						// tip change to show what a release would do.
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
							// Nulling timeThread makes the counter leave its loop at its next
							// check, so this recording cannot also be auto-sent at 60 seconds.
							timeThread = null;
							if (!squareBottomView.recordError) {
								squareBottomView.voiceBroadcastOperation
										.stop();
								// A system cancel, or a release inside the cancel zone, deletes
								// the file instead of uploading it.
								if (event.getAction() == MotionEvent.ACTION_CANCEL
										|| event.getX() < 0 || event.getY() < -150) {
									squareBottomView.voiceBroadcastOperation
											.deleteAudioFile();
								} else {
									// The clip must be longer than 2 counted seconds. Releasing
									// about 1.5 s after the press leaves time at 2 and deletes the
									// file, while about 2.1 s gives 3 and uploads.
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

			// The event is left unconsumed so the button's own touch handling still runs.
			return false;
		}
	}
	/** 停止录音，不发送 */
	public void stopRecord() {
		// Clearing recording makes the counter thread exit at its next check. The recorded file is
		// not deleted here.
		setVisibility(View.GONE);
		recording = false;
		squareBottomView.voiceBroadcastOperation.stop();
	}
}
