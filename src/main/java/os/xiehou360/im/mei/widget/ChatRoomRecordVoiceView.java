/*
 * Drives a hold-to-talk voice recorder overlay: a touch listener on the send-voice button starts
 * recording on press, shows a cancel hint while the finger slides out, and on release either sends
 * the clip, discards it or rejects it as too short. A background thread counts seconds and posts
 * them to a Handler, which updates the time label and calls send() at 60 seconds. The recording
 * flag and recordId are shared between these paths, and each new session bumps recordId so an
 * older counting thread or its pending auto-send message is ignored. setActivity must be called
 * before any touch, since every path calls into the activity.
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
import os.xiehou360.im.mei.activity.ChatBaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

//主要是录音的View
public class ChatRoomRecordVoiceView extends LinearLayout
{
	private ChatBaseActivity chatRoomMainActivity;

	private TextView chat_record_voice_time_tv;

	private TextView chat_record_voice_tip_tv;

	private ImageView img_chat_voice_record;

	private ButtonListener buttonListener;

	/**
	 * Seconds elapsed in the current session; the counting thread writes it, and the handler and
	 * the release check read it.
	 */
	private int time;

	/**
	 * Session counter bumped by recordTime; volatile because the counting thread re-reads it on
	 * each loop to notice that a newer session has started.
	 */
	private volatile int recordId;

	/**
	 * True from press until release or auto-send; the counting thread stops once it goes false.
	 */
	private boolean recording;
	
	/**
	 * Whether init() has inflated the layout; the touch listener inflates it on the first press.
	 */
	private boolean init = false;

	private Handler voiceHandler;

	public ChatRoomRecordVoiceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHandler();
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public boolean isRecording()
	{
		return recording;
	}

	public void setRecording(boolean recording)
	{
		this.recording = recording;
	}

	public void setActivity(ChatBaseActivity chatRoomMainActivity)
	{
		this.chatRoomMainActivity = chatRoomMainActivity;
	}

	public ButtonListener getButtonListener()
	{
		if (buttonListener == null) buttonListener = new ButtonListener();
		return buttonListener;
	}

	public void setButtonListener(ButtonListener buttonListener)
	{
		this.buttonListener = buttonListener;
	}

	/**
	 * 载入录音布局.
	 */
	public void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the child views below are found on this.
		inflater.inflate(R.layout.include_chat_recordvoice, this);

		img_chat_voice_record = (ImageView) this
				.findViewById(R.id.img_chat_voice_record);
		chat_record_voice_time_tv = (TextView) this
				.findViewById(R.id.chat_record_voice_time_tv);
		chat_record_voice_tip_tv = (TextView) this
				.findViewById(R.id.chat_record_voice_tip_tv);
		init=true;
	}
	private void initHandler()
	{

		// Created in the constructor, so messages run on the thread that built the view and the
		// counting thread can update widgets through it. Message 1 refreshes the label, so time 7
		// shows 7''. Message 2 carries a session id in arg1 and only auto-sends if that session is
		// still the current one and still recording.
		this.voiceHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// 没到60秒，正在计时
				if (msg.what == 1) chat_record_voice_time_tv.setText(time + "''");
				// 录音达到60秒时
				else if (msg.what == 2 && recording && msg.arg1 == recordId) send();
			}
		};
	}

	/**
	 * Auto-send path used at the 60-second limit: it restores the button, hides the overlay and
	 * clears recording before sending, so a later ACTION_UP skips the send block. Any exception is
	 * swallowed.
	 */
	public void send()
	{

		try
		{
			chatRoomMainActivity.setVoiceButtonText(R.string.press_say);
			chatRoomMainActivity
					.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
			setVisibility(View.GONE);
			recording = false;
			
			// Stopping and sending are skipped when the activity has flagged a recording error.
			if (!chatRoomMainActivity.recordError)
			{
				chatRoomMainActivity.voiceBroadcastOperation.stop();
				// 录音完成后，发送语音
				chatRoomMainActivity.sendVoiceMessage();
			}
		}
		catch (Exception e)
		{
		}

	}
	
	public boolean isInit()
	{
		return init;
	}

	public void setInit(boolean init)
	{
		this.init = init;
	}

	/**
	 * 重置状态
	 */
	public void reState()
	{
		chatRoomMainActivity.voiceBroadcastOperation.deleteAudioFile();
		chatRoomMainActivity
				.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
		chatRoomMainActivity.setVoiceButtonText(R.string.press_say);
		setVisibility(View.GONE);
		// 停止录音
		chatRoomMainActivity.voiceBroadcastOperation.stop();
		// 删除录音文件
		chatRoomMainActivity.voiceBroadcastOperation.deleteAudioFile();
	}

	/**
	 * 为防止录音一直录制,在1分钟后，自动发送
	 */
	private void recordTime()
	{
		// Pre-increment gives this session an id different from every earlier thread's, so an old
		// thread exits at its next check once a new press starts.
		final int id = ++recordId;
		new Thread()
		{
			public void run()
			{
				super.run();
				// time is incremented before each one-second sleep, so label 1'' is posted
				// immediately.
				time = 0;
				while (recording && id == recordId)
				{
					time++;
					voiceHandler.sendEmptyMessage(1);
					try
					{
						sleep(1000L);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// 大于60秒，表示录制的声音过长
					if (time >= 60)
					{
						// After the 60th increment and sleep, time reaches 60, and the auto-send
						// message carries this thread's id in arg1.
						voiceHandler.sendMessage(voiceHandler.obtainMessage(2, id, 0));
						break;
					}
				}
			}
		}.start();
	}

	public class ButtonListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only the send-voice button is handled, and the method returns false in every case.
			// Storage is re-checked on each event, including moves and release.
			if (v.getId() == R.id.btn_send_voice_msg)
			{

				// 如果sd卡存在，并且剩余空间不小于15
				if (Commtool.getSDcardState()
						&& Commtool.freeSpaceOnSd() >= 15)
				{

					switch (event.getAction())
					{
						// 按下开始录音
						case MotionEvent.ACTION_DOWN:
							// Inflates on the first press so the views set below exist.
							if(!init){
								init();//载入录音布局
							}
							chatRoomMainActivity
									.setVoiceButtonbg(R.drawable.btn_send_voice_msg_press);
							// Clears the error flag before starting so the release path can tell
							// whether this session failed.
							chatRoomMainActivity.recordError = false;
							setVisibility(View.VISIBLE);
							chatRoomMainActivity
									.setVoiceButtonText(R.string.release_finish);
							chat_record_voice_tip_tv.setText(R.string.slide_voice_cancel);
							img_chat_voice_record
									.setImageResource(R.drawable.ic_chat_send_voice);
							// Must be true before recordTime, or the new thread's loop condition
							// fails at once and nothing is timed.
							recording = true;
							// 开始计时
							recordTime();
							// 开始录音
							chatRoomMainActivity.voiceBroadcastOperation
									.start();
							break;
						// 松开立即停止录音和发送录音文件
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							chatRoomMainActivity
									.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
							chatRoomMainActivity
									.setVoiceButtonText(R.string.press_say);
							setVisibility(View.GONE);
							// Only a session still marked as recording is finished here; after
							// auto-send this block is skipped.
							if (recording)
							{
								recording = false;
								// 如果最近的一次录音没有错误，或者正常录制
								if (!chatRoomMainActivity.recordError)
								{
									// 停止录音
									chatRoomMainActivity.voiceBroadcastOperation
											.stop();
									// 如果滑动超出一定范围
									if (event.getAction() == MotionEvent.ACTION_CANCEL
											|| (event.getX() < 0)
											|| (event.getY() < -150))
									{
										// 删除录音文件
										chatRoomMainActivity.voiceBroadcastOperation
												.deleteAudioFile();
									}
									else
									{
										// Reached only when the finger ends inside the bounds
										// checked under ACTION_MOVE. Clips of 2 seconds or less
										// are dropped: time 3 sends, while time 2 shows the
										// too-short toast and deletes the file.
										if ((Integer.valueOf(time)).intValue() > 2)
										{
											chatRoomMainActivity
													.sendVoiceMessage(); // 发送消息
										}
										else
										{
											XiehouApplication.getInstance()
													.showToast("语音时间太短，未能发送");
											chatRoomMainActivity.voiceBroadcastOperation
											.deleteAudioFile();
										}
									}
								}
							}
							break;
						// 滑动的时候显示X的图片
						case MotionEvent.ACTION_MOVE:
							// Uses the same bounds as release: left of the view's left edge, or
							// more than 150 pixels above its top, counts as cancel, so the icon
							// and hint already show what release will do.
							if ((event.getX() < 0) || (event.getY() < -150))
							{
								img_chat_voice_record
										.setImageResource(R.drawable.ic_chat_delete_voice);
								chat_record_voice_tip_tv
										.setText(R.string.release_voice_cancel);
							}
							else
							{
								img_chat_voice_record
										.setImageResource(R.drawable.ic_chat_send_voice);
								chat_record_voice_tip_tv
										.setText(R.string.slide_voice_cancel);
							}
							break;
					}
				}
				else
				{
					// Storage failed the check, so no recording starts, and the button background
					// is reset to normal.
					XiehouApplication.getInstance().showToast(
							"sd卡不存在或存储空间不足,不能正常录音！");
					chatRoomMainActivity
							.setVoiceButtonbg(R.drawable.btn_send_voice_msg_normal);
				}
			}
			return false;
		}
	}
}
