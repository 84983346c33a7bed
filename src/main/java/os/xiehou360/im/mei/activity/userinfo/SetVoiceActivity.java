/*
 * Records, plays back, uploads and deletes a spoken self-introduction of up to 60 seconds. A saved
 * voice lives in shared preferences as "url;seconds". onCreate parses it, and initWidget shows
 * either the playback/delete state or the empty record state. Holding the button starts
 * VoiceOperation and a counting thread that posts RECORD ticks to the handler, and releasing keeps
 * recordings longer than three seconds and enables Save. Media, upload and network callbacks all
 * arrive as Messages on that one handler, which updates the views, stores the result and finishes
 * with result code 1302.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.media.IAudioListener;
import os.xiehou360.im.mei.media.VoiceOperation;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;
import os.xiehou360.im.mei.widget.CircleProgress;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * @desc 语音介绍录制
 */
public class SetVoiceActivity extends BaseActivity implements
		OnClickListener, IAudioListener, HttpMsg {
	/**
	 * circleprogress1 is drawn as a full grey ring at 100; circleprogress2 is the red ring whose
	 * progress follows the seconds recorded or played.
	 */
	private CircleProgress circleprogress1, circleprogress2;
	/**
	 * recording is true while the button is held and the timer runs; play while playback runs;
	 * change marks a kept but unsaved recording; loading blocks a second upload; delete notes that
	 * the saved voice was removed so leaving reports an empty value.
	 */
	private boolean recording, play, change, loading, delete;
	/**
	 * Length in seconds of the current or saved voice; the timer thread stops raising it at 60.
	 */
	private int time;
	private TextView time1_tv, time2_tv, tip_tv;
	private Button btn_ll;
	private ImageView img_button, img_sound;
	/**
	 * Besides these, the handler uses 100000 for error toasts, 1337 for a finished delete request
	 * and 132 to stop recording at the limit.
	 */
	private final int RECORD = 1, PLAY = 2, SUCCESS = 3, LOAD_SUCCESS = 4;
	private CommDialog commDialog;
	private UserconfigShareprefence userconfigShareprefence;
	private Handler handler;
	/**
	 * Remote address of the saved voice; when empty, playback and upload use the temp recording
	 * instead.
	 */
	private String voice_url;
	private VoiceOperation voiceOperation;
	private UploadMultiMedia uploadMultiMedia;

	@Override
	protected void onDestroy() {
		// Background callbacks check handler != null, so once it is nulled here they post nothing
		// to a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
		if (voiceOperation != null) {
			voiceOperation.stopPlay();
			voiceOperation.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setvoice);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		voiceOperation = new VoiceOperation(this, this);
		// A value such as "<url>;12" gives voice_url the first part and time 12; any other shape,
		// or a non-numeric second part, leaves voice_url null and time 0, so the page opens in the
		// record state.
		String voice = userconfigShareprefence.getValue("voice", "");
		if (Commtool.stringValid(voice)) {
			String[] voice_time = voice.split(";");
			if (voice_time.length == 2) {
				if (Commtool.isNumeric(voice_time[1])) {
					voice_url = voice_time[0];
					time = Integer.valueOf(voice_time[1]);
				}
			}
		}
		// findTitleView must run first because initWidget uses the title views it sets up.
		findTitleView();
		initWidget();
		initHandler();
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so worker threads touch views only by posting
		// here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RECORD:
					settime(msg.arg1);
					break;
				// Each PLAY message moves the red ring to arg1 and reschedules itself a second
				// later with arg1 + 1 until arg1 reaches time; with time 5 it ticks 1 to 5 and
				// stops, and clearing play ends the chain early.
				case PLAY:
					if (play) {
						if (handler != null) {
							circleprogress2.setMainProgress(msg.arg1);
							if (msg.arg1 < time) {
								Message message = new Message();
								message.arg1 = msg.arg1 + 1;
								message.what = PLAY;
								handler.sendMessageDelayed(message, 1000);
							}
						}
					}
					break;
				// obj is the uploaded url; it is saved with the length, handed to copyTempfile,
				// and returned under key "voice" with type 8 before closing.
				case SUCCESS:// 上传成功
					setUnloading();
					XiehouApplication.getInstance().showToast("保存成功");
					String voice = (String) msg.obj;
					userconfigShareprefence.setValue_string("voice", voice
							+ ";" + time);
					voiceOperation.copyTempfile(voice);
					Intent intent1 = new Intent();
					intent1.putExtra("key", "voice");
					intent1.putExtra("value", voice + ";" + time);
					intent1.putExtra("type", 8);
					setResult(1302, intent1);
					finish();
					break;
				case 100000:// 错误提示
					setUnloading();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				// Posted by decode() once the saved voice has downloaded; it starts playback with
				// the same steps as tapping img_sound, but only if still in delete state and not
				// already playing.
				case LOAD_SUCCESS:
					setUnloading();
					if (btn_ll.getText().toString().equals("删除")) {
						if (!play) {
							if (handler != null) {
								play = true;
								img_sound
										.setImageResource(R.drawable.ic_record_voice_pause);
								circleprogress2.setMainProgress(0);
								circleprogress2.setmMaxProgress(time);
								voiceOperation.play(voice_url);
								Message message = new Message();
								message.arg1 = 1;
								message.what = PLAY;
								handler.sendMessage(message);
							}
						}
					}
					break;
				// 1337 is the what code given to UserinfoOperation for the delete request and
				// comes back through despatch.
				case 1337:// 删除语音成功
					setUnloading();
					XiehouApplication.getInstance().showToast("删除成功");
					userconfigShareprefence.setValue_string("voice", "");
					voice_url = null;
					time = 0;
					delete = true;
					initVoice();
					break;
				// Sent by the timer thread when time reaches 60.
				case 132:
					voiceOperation.stop();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initWidget() {
		circleprogress1 = (CircleProgress) findViewById(R.id.circleprogress1);
		circleprogress2 = (CircleProgress) findViewById(R.id.circleprogress2);
		time1_tv = (TextView) findViewById(R.id.time1_tv);
		time2_tv = (TextView) findViewById(R.id.time2_tv);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		btn_ll = (Button) findViewById(R.id.btn_ll);
		img_button = (ImageView) findViewById(R.id.img_button);
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.save);
		title_tv.setText(R.string.record_voice_introduce);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		img_sound.setOnClickListener(this);
		circleprogress1
				.setMyColor(getResources().getColor(
						R.color.progress_record_sound_grey));
		circleprogress1.setMainProgress(100);
		circleprogress1.setPaintWidth(10);
		circleprogress2
				.setMyColor(getResources().getColor(
						R.color.progress_record_sound_red));
		circleprogress2.setPaintWidth(10);
		// Max 60 makes the ring's progress equal to seconds recorded.
		circleprogress2.setmMaxProgress(60);
		btn_ll.setOnTouchListener(new ButtonListener());
		if (Commtool.stringValid(voice_url)) {
			btn_ll.setBackgroundResource(R.drawable.btn_red);
			btn_ll.setText(R.string.delete);
			img_button.setImageResource(R.drawable.ic_record_voice_delete_small);
			tip_tv.setText("");
			img_sound.setVisibility(View.VISIBLE);
			img_sound.setImageResource(R.drawable.ic_record_voice_play);
			time2_tv.setVisibility(View.VISIBLE);
			// Seconds shown as mm:ss: 7 gives "00:07", 45 gives "00:45", and anything over 60
			// shows "00:60".
			if (time < 10) {
				time2_tv.setText("00:0" + time);
			} else {
				time2_tv.setText("00:" + (time > 60 ? 60 : time));
			}
			time1_tv.setVisibility(View.GONE);
			circleprogress2.setmMaxProgress(60);
			circleprogress2.setMainProgress(time > 60 ? 60 : time);
		} else {
			initVoice();
		}
		// Save stays disabled until a new recording is kept on release.
		title_right_tv.setEnabled(false);
	}

	/**
	 * Returns to the empty record state: zero length, blue record button, hidden play icon,
	 * recorder stopped and change cleared; used after cancel, too-short takes, record errors and
	 * deletion.
	 */
	private void initVoice() {
		settime(0);
		time = 0;
		tip_tv.setText(R.string.record_voice_tip1);
		time1_tv.setVisibility(View.VISIBLE);
		img_sound.setVisibility(View.GONE);
		circleprogress2.setmMaxProgress(60);
		circleprogress2.setMainProgress(0);
		btn_ll.setBackgroundResource(R.drawable.btn_blue);
		play = false;
		img_sound.setImageResource(R.drawable.ic_record_voice_play);
		img_button.setImageResource(R.drawable.ic_record_voice);
		btn_ll.setText(R.string.press_record);
		time2_tv.setVisibility(View.GONE);
		recording = false;
		voiceOperation.stop();
		change = false;
		title_right_tv.setEnabled(false);
	}

	/**
	 * Writes the timer label and red ring together, clamping both at 60.
	 */
	private void settime(int times) {
		if (times < 10) {
			time1_tv.setText("00:0" + times);
		} else {
			time1_tv.setText("00:" + (times > 60 ? 60 : times));
		}
		circleprogress2.setMainProgress(times > 60 ? 60 : times);
	}

	// 按住录音，松开结束，移出按钮范围则取消；已有语音时按钮用于删除
	class ButtonListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Recording starts only when idle, not in delete state and not uploading, and only if
			// Commtool reports an SD card with at least 15 free.
			case MotionEvent.ACTION_DOWN:
				recordError = false;
				if (!recording
						&& !btn_ll.getText().toString()
								.equals("删除")
						&& !loading) {
					if (Commtool.getSDcardState()
							&& Commtool.freeSpaceOnSd() >= 15) {
						tip_tv.setText(R.string.record_voice_tip2);
						btn_ll.setText(R.string.release_delete);
						recording = true;
						voiceOperation.start();
						recordTime();
					} else {
						XiehouApplication.getInstance().showToast(
								"sd卡不存在或存储空间不足,不能正常录音！");
						return false;
					}
				} else {
					return false;
				}
				break;
			// A cancelled gesture throws away the recording in progress.
			case MotionEvent.ACTION_CANCEL:
				if (recording) {
					initVoice();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Set by the recordError callback during this press and cleared on ACTION_DOWN, so
				// a failed take is reset instead of kept.
				if (recordError) {
					initVoice();
					break;
				}
				if (recording
						&& !btn_ll.getText().toString()
								.equals("删除")) {
					if (recording) {
						recording = false;
						// Releasing above or left of the button cancels, matching the delete hint
						// that ACTION_MOVE shows there.
						if (event.getX() < 0 || event.getY() < 0) {
							initVoice();
							break;
						}
						// The counter increments once at the press and then each second, so
						// releasing about 3.5 s after pressing gives time 4 and keeps it, while
						// time 3 is discarded.
						if (time > 3) {
							btn_ll.setText(R.string.delete);
							img_button
									.setImageResource(R.drawable.ic_record_voice_delete_small);
							tip_tv.setText("");
							img_sound.setVisibility(View.VISIBLE);
							img_sound
									.setImageResource(R.drawable.ic_record_voice_play);
							time2_tv.setVisibility(View.VISIBLE);
							if (time < 10) {
								time2_tv.setText("00:0" + time);
							} else {
								time2_tv.setText("00:"
										+ (time > 60 ? 60 : time));
							}
							btn_ll.setBackgroundResource(R.drawable.btn_red);
							time1_tv.setVisibility(View.GONE);
							// Ends recording; the file stays for playTemp and for getAudioFile at
							// upload.
							voiceOperation.stop();
							change = true;
							title_right_tv.setEnabled(true);
						} else {
							XiehouApplication.getInstance().showToast(
									"语音时间太短，请重新录制");
							voiceOperation.deleteTempFile();
							initVoice();
						}
					}
				} else {
					// In delete state, releasing removes the saved voice through a server request
					// answered with what 1337, or else just discards the temp file and resets.
					if (Commtool.stringValid(voice_url)) {
						voiceOperation.stopPlay();
						setLoading(R.string.operation_ing, "正在操作,请稍后...");
						UserinfoOperation userinfoOperation = new UserinfoOperation(
								getApplicationContext(), SetVoiceActivity.this,
								1337);
						userinfoOperation.deleteVoice(getMyUid(),
								getLoginKey());
						voiceOperation.stopPlay();
					} else {
						voiceOperation.stopPlay();
						voiceOperation.deleteTempFile();
						initVoice();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While recording, sliding outside the top or left edge swaps the timer for a
				// delete icon as a cancel hint.
				if (!btn_ll.getText().toString()
						.equals("删除")) {
					if (event.getX() < 0 || event.getY() < 0) {
						img_sound.setVisibility(View.VISIBLE);
						img_sound
								.setImageResource(R.drawable.ic_record_voice_delete);
						time1_tv.setVisibility(View.GONE);
						time2_tv.setVisibility(View.GONE);
					} else {
						img_sound.setVisibility(View.GONE);
						time1_tv.setVisibility(View.VISIBLE);
					}
				} else {
					return false;
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	private void backAction() {
		// An unsaved recording prompts through the dialog, whose buttons save or leave; otherwise
		// it leaves at once, reporting an empty voice if it was deleted.
		if (change) {
			if (commDialog == null) {
				commDialog = new CommDialog(this);
			}
			commDialog.showDialogComm(onClickListener, 18,
					null, disClickListener);
		} else {
			if (delete) {
				Intent intent1 = new Intent();
				intent1.putExtra("key", "voice");
				intent1.putExtra("value", "");
				intent1.putExtra("type", 8);
				setResult(1302, intent1);
			}
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles back on key down and returns without calling super, so the default back handling
		// does not also run.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			backAction();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void uploadFile() {
		// Uploads only when no upload is running and the recorded file exists, sending its length
		// as extra "x:second".
		if (!loading) {
			if (voiceOperation.getAudioFile() != null
					&& voiceOperation.getAudioFile().exists()) {
				loading = true;
				setLoading(R.string.operation_ing, "正在操作,请稍后...");
				uploadMultiMedia = new UploadMultiMedia(getApplicationContext(), 
						this, MutilMediaType.introduceSelfAudio);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("x:second", String.valueOf(time));
				uploadMultiMedia.setExtra(map);
				uploadMultiMedia.put(voiceOperation.getAudioFile(),
						new JSONObjectRet() {

							@Override
							public void onFailure(Exception exception) {
								// On failure the error text goes to the handler as a 100000 toast,
								// and when the message, type and token are all non-empty they are
								// also passed to QiniuUploadTool.sendData.
								if (handler != null) {
									loading = false;
									Message message = new Message();
									message.what = 100000;
									message.obj = "上传失败："
											+ (exception.getMessage() == null ? "" : exception.getMessage());
									handler.sendMessage(message);
									if (Commtool.stringValid(exception.getMessage())
											&& Commtool.stringValid(uploadMultiMedia.getType())
											&& Commtool.stringValid(uploadMultiMedia.getUptoken())) {
										QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(SetVoiceActivity.this, 
												uploadMultiMedia.getUptoken(), uploadMultiMedia.getType(), 
												exception.getMessage());
										qiniuUploadTool.sendData();
									}
								}
							}

							@Override
							public void onSuccess(JSONObject response) {
								if (handler != null) {
									loading = false;
									Message message = new Message();
									message.what = SUCCESS;
									// Uses the response's "url" field, or an empty string if it is
									// absent.
									message.obj = response.optString("url", "");
									handler.sendMessage(message);
								}
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.title_right_tv:
			// Playback and recording are stopped before the recorded file is uploaded.
			if (voiceOperation != null) {
				voiceOperation.stopPlay();
				voiceOperation.stop();
			}
			uploadFile();
			break;
		case R.id.img_sound:
			// Acts only in delete state and toggles playback. A saved url plays the local copy
			// when isFileExit finds it, otherwise it downloads and waits for LOAD_SUCCESS; with no
			// url the temp recording plays. The ring max becomes time so it fills over the clip.
			if (btn_ll.getText().toString().equals("删除")) {
				if (!play) {
					if (Commtool.stringValid(voice_url)) {
						if (voiceOperation.isFileExit(voice_url)) {
							play = true;
							img_sound
									.setImageResource(R.drawable.ic_record_voice_pause);
							circleprogress2.setMainProgress(0);
							circleprogress2.setmMaxProgress(time);
							voiceOperation.play(voice_url);
							Message message = new Message();
							message.arg1 = 1;
							message.what = PLAY;
							handler.sendMessage(message);
						} else {
							setLoading(R.string.loading_data, "正在加载文件");
							voiceOperation.downLoadFile(voice_url);
						}
					} else {
						play = true;
						img_sound
								.setImageResource(R.drawable.ic_record_voice_pause);
						circleprogress2.setMainProgress(0);
						circleprogress2.setmMaxProgress(time);
						voiceOperation.playTemp();
						Message message = new Message();
						message.arg1 = 1;
						message.what = PLAY;
						handler.sendMessage(message);
					}
				} else {
					// Stopping restores the 60-second ring and label to the full length.
					play = false;
					img_sound.setImageResource(R.drawable.ic_record_voice_play);
					circleprogress2.setmMaxProgress(60);
					circleprogress2.setMainProgress(time);
					settime(time);
					voiceOperation.stopPlay();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * volatile so a running timer thread sees when a newer one replaces it and leaves its loop on
	 * the next check.
	 */
	private volatile Thread recordThread;

	private void recordTime() {
		recordThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Ends when the press is released or cancelled, the screen is destroyed, or
				// another recordTime call has replaced this thread.
				while (recording && handler != null && recordThread == this) {
					// At 60 the count stops rising; the loop posts what 132, which stops the
					// recorder, and then ends.
					if (time < 60) {
						// Incremented on this worker thread and read on the main thread when the
						// button is released.
						time++;
						Message msg = new Message();
						msg.what = RECORD;
						msg.arg1 = time;
						handler.sendMessage(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(132);
						break;
					}
				}
			}
		};
		recordThread.start();
	}

	/**
	 * Dialog save button: uploads the pending recording.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			uploadFile();
		}
	};

	/**
	 * Dialog leave button: exits without uploading, still reporting an empty voice if the saved
	 * one was deleted.
	 */
	OnClickListener disClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			if (delete) {
				Intent intent1 = new Intent();
				intent1.putExtra("key", "voice");
				intent1.putExtra("value", "");
				intent1.putExtra("type", 8);
				setResult(1302, intent1);
			}
			finish();
		}
	};

	
	@Override
	public void decode() {
		if (handler != null) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void handleMediaError(String err) {
		// Media errors become a toast through the 100000 case.
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = err;
			handler.sendMessage(message);
		}
	}

	@Override
	public void playEnd() {
		// Playback finished: clearing play ends the PLAY tick chain, and the ring and label return
		// to the full length.
		play = false;
		img_sound.setImageResource(R.drawable.ic_record_voice_play);
		circleprogress2.setmMaxProgress(60);
		circleprogress2.setMainProgress(time);
		settime(time);
	}
	
	@Override
	public void playError(String error) {
		// Handles playback failure with the same reset as playEnd.
		play = false;
		img_sound.setImageResource(R.drawable.ic_record_voice_play);
		circleprogress2.setmMaxProgress(60);
		circleprogress2.setMainProgress(time);
		settime(time);
	}
	
	@Override
	public void despatch(Object result, Object extra1, Object extra2, int what, int arg1,
			int arg2) {
		// Forwards network results under the caller's what code, such as 1337 from the delete
		// request, with result as obj.
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String error, int code, int type) {
		// Clears loading so the user can try Save again after a failed request.
		loading = false;
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.obj = error;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Raised by recordError and read on the next ACTION_UP.
	 */
	boolean recordError;
	@Override
	public void recordError(String eror, int position) {
		recordError = true;
		XiehouApplication.getInstance().showToast(eror);
		initVoice();
	}
}
