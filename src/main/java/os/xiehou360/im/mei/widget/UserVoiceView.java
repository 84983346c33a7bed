/*
 * Drives a voice-clip widget through four visual modes (stopped, downloading, playing, paused),
 * switching which child views are shown and animating a VoiceProgressView ring. init must run
 * first, since it inflates the children and builds the Handler that setPlaying, setPause and
 * setStop use. setContent gives the clip length in seconds, which is both the ring's maximum and
 * the point where ticking ends. Taps on the play/pause image go through playVoice to the owning
 * UserinfoBaseActivity to start or stop playback; the mode itself changes only when setPlaying,
 * setPause, setDownLoading or setStop is called.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserinfoBaseActivity;

public class UserVoiceView extends LinearLayout implements View.OnClickListener {

	private ImageView voice_play_pause_bg;
	private VoiceProgressView voice_progress;

	private ImageView voice_play_pause_img;

	private ProgressBar load_voice_progressbar;
	private TextView voice_time_tv;
	// 0 = stopped, 1 = playing, 2 = downloading, 3 = paused
	private int state;

	/**
	 * Posts the once-per-second progress ticks, with what == 2 and arg1 holding the next second to
	 * draw.
	 */
	private Handler handler;

	/**
	 * Clip length in seconds from setContent; a tick beyond it ends playback.
	 */
	private int total_time;

	private boolean init;

	UserinfoBaseActivity userinfoBaseActivity;

	public UserVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserVoiceView(Context context) {
		super(context);

	}

	/**
	 * All view fields stay null until this runs, so setContent, setPlaying, setPause and
	 * setDownLoading need it first.
	 */
	public void init(UserinfoBaseActivity userinfoBaseActivity) {
		this.userinfoBaseActivity = userinfoBaseActivity;
		init = true;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.include_userinfo_voice_progress, this);
		voice_play_pause_bg = (ImageView) findViewById(R.id.voice_play_pause_bg);
		voice_progress = (VoiceProgressView) findViewById(R.id.voice_progress);
		voice_play_pause_img = (ImageView) findViewById(R.id.voice_play_pause_img);
		load_voice_progressbar = (ProgressBar) findViewById(R.id.load_voice_progressbar);
		voice_time_tv = (TextView) findViewById(R.id.voice_time_tv);
		voice_play_pause_img.setOnClickListener(this);
		initHandler();
	}

	public boolean isInit() {
		return init;
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					// A stray tick may still arrive while paused or stopped. Dropping
					// it here keeps the ring from advancing while nothing is playing.
					if (handler == null || state == 3 || state == 0) {
						// 语音播放结束 || 语音暂停
						return;
					}
					// With total_time 3 and a start at 1, seconds 1, 2 and 3 are drawn one second
					// apart, and the tick carrying 4 calls setStop instead.
					int i = msg.arg1;
					if (i <= total_time) {
						voice_progress.setProgress_current(i);
					} else {
						setStop();
						return;
					}
					// tick the progress once per second
					Message message1 = new Message();
					message1.what = 2;
					message1.arg1 = i + 1;
					handler.sendMessageDelayed(message1, 1000);
					break;
				}
			}
		};
	}

	/**
	 * Does nothing before init, since voice_play_pause_bg is still null then. Dropping pending
	 * ticks and resetting the ring to 1 makes the next setPlaying start from the first second.
	 */
	public void setStop() {
		if (voice_play_pause_bg != null) {
			state = 0;
			handler.removeMessages(2);
			voice_play_pause_bg.setVisibility(View.VISIBLE);
			voice_progress.setVisibility(View.GONE);
			voice_play_pause_img.setVisibility(View.VISIBLE);
			voice_play_pause_img.setImageResource(R.drawable.ic_voice_play);
			load_voice_progressbar.setVisibility(View.GONE);
			voice_progress.setVisibility(View.GONE);
			voice_progress.setProgress_current(1);
		}
	}

	public void setContent(int time) {
		total_time = time;
		voice_time_tv.setText(total_time + "''");
	}

	public void setPlaying() {
		state = 1;
		voice_play_pause_bg.setVisibility(View.GONE);
		load_voice_progressbar.setVisibility(View.GONE);
		voice_play_pause_img.setVisibility(View.VISIBLE);
		voice_play_pause_img.setImageResource(R.drawable.ic_voice_pause);
		voice_progress.setVisibility(View.VISIBLE);
		// The maximum is refreshed on every start, so a setContent between plays takes effect
		// here.
		voice_progress.setProgress_max(total_time);
		Message message = new Message();
		// Starts from the ring's current value, so after setPause playback continues where it
		// stopped, while after setStop it starts at 1.
		message.arg1 = voice_progress.getProgress_current();
		message.what = 2;
		handler.sendMessage(message);
	}

	/**
	 * Leaves the ring visible and its value untouched so that a later setPlaying resumes from it.
	 */
	public void setPause() {
		state = 3;
		handler.removeMessages(2);
		voice_play_pause_bg.setVisibility(View.GONE);
		load_voice_progressbar.setVisibility(View.GONE);
		voice_play_pause_img.setVisibility(View.VISIBLE);
		voice_play_pause_img.setImageResource(R.drawable.ic_voice_play);
		voice_progress.setVisibility(View.VISIBLE);
	}

	public void setDownLoading() {
		state = 2;
		voice_play_pause_bg.setVisibility(View.VISIBLE);
		load_voice_progressbar.setVisibility(View.VISIBLE);
		voice_play_pause_img.setVisibility(View.GONE);
		voice_progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		playVoice();
	}

	/**
	 * Only stopped (0) starts playback and only playing (1) stops it; taps while downloading or
	 * paused do nothing, and so does any tap before init supplies the activity.
	 */
	public void playVoice() {
		if (userinfoBaseActivity != null) {
			if (state == 0) {
				userinfoBaseActivity.playVoice();
			} else if (state == 1) {
				userinfoBaseActivity.stopVoice();
			}
		}
	}

	/**
	 * Also resets the widget to stopped itself; without an activity it does nothing, not even the
	 * reset.
	 */
	public void stopVoice() {
		if (userinfoBaseActivity != null) {
			userinfoBaseActivity.stopVoice();
			setStop();
		}
	}
}
