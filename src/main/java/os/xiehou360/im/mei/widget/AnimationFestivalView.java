/*
 * Shows a festival fireworks overlay with text and sound. Only the three-argument constructor
 * inflates the layout and creates the handler, so play and reSetView need a view built that way.
 * reSetView shows the view, sends message 1 at once and message 120 after 4 s. Messages 1 to 6
 * each start one firework, 50 ms apart, and step 2 may play sound. Message 120 runs the exit
 * animation, and 800 ms later message 130 hides everything and clears the application-wide
 * animation flag.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

/**
 * 节日烟花动画
 */
@SuppressWarnings("all")
public class AnimationFestivalView extends RelativeLayout {

	/**
	 * Each firework uses the same looping frame animation, started in turn by messages 1 to 6.
	 */
	private ImageView yuanhua1, yuanhua2, yuanhua3, yuanhua4, yuanhua5,
			yuanhua6;
	private Handler handler;
	private Context context;
	private int height;
	private RelativeLayout parent_rl;
	private ImageView text_tv;
	private PlaySoundUtil playSoundUtil;
	/**
	 * When true, sound plays only if notification sound is enabled; when false, it always plays.
	 */
	boolean sound;// 是否按通知声音设置决定播放音乐

	public AnimationFestivalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	public AnimationFestivalView(Context context, int width, int height) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_festival, this);
		yuanhua1 = (ImageView) findViewById(R.id.yuanhua1);
		yuanhua2 = (ImageView) findViewById(R.id.yuanhua2);
		yuanhua3 = (ImageView) findViewById(R.id.yuanhua3);
		yuanhua4 = (ImageView) findViewById(R.id.yuanhua4);
		yuanhua5 = (ImageView) findViewById(R.id.yuanhua5);
		yuanhua6 = (ImageView) findViewById(R.id.yuanhua6);
		parent_rl = (RelativeLayout) findViewById(R.id.parent_rl);
		text_tv = (ImageView) findViewById(R.id.text_tv);
		// Passed to the text animation started with the first firework.
		this.height = height;
		setOnclick();
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					yuanhua1.setVisibility(View.VISIBLE);
					startImageAnimation(yuanhua1);
					BroadcastAnimation.startFestivalTextAnimation(text_tv, 1500,
							height);
					handler.sendEmptyMessageDelayed(2, 50);
					break;
				case 2:
					startImageAnimation(yuanhua2);
					yuanhua2.setVisibility(View.VISIBLE);
					if (sound) {
						if (Commtool.isNotificationSoundEnabled(context)) {
							PlaySound();
						}
					} else {
						PlaySound();
					}
					handler.sendEmptyMessageDelayed(3, 50);

					break;
				case 3:
					yuanhua3.setVisibility(View.VISIBLE);
					startImageAnimation(yuanhua3);
					handler.sendEmptyMessageDelayed(4, 50);
					break;
				case 4:
					yuanhua4.setVisibility(View.VISIBLE);
					startImageAnimation(yuanhua4);
					handler.sendEmptyMessageDelayed(5, 50);
					break;
				case 5:
					yuanhua5.setVisibility(View.VISIBLE);
					startImageAnimation(yuanhua5);
					handler.sendEmptyMessageDelayed(6, 50);
					break;
				case 6:
					yuanhua6.setVisibility(View.VISIBLE);
					// The last firework sends nothing; the exit comes from message 120, which
					// reSetView schedules.
					startImageAnimation(yuanhua6);

					break;
				case 120:
					// Runs 4000 ms after reSetView, lasts 800 ms, and message 130 follows when it
					// is done.
					BroadcastAnimation.startFestivalRelativeAnimation(parent_rl,
							800);
					handler.sendEmptyMessageDelayed(130, 800);
					break;

				case 130:
					setVisibility(View.GONE);
					BroadcastAnimation.startFestivalRelativeAnimation1(
							parent_rl, 50);
					// The fireworks are set back to GONE so the next run shows each one again in
					// step order.
					yuanhua1.setVisibility(View.GONE);
					yuanhua2.setVisibility(View.GONE);
					yuanhua3.setVisibility(View.GONE);
					yuanhua4.setVisibility(View.GONE);
					yuanhua5.setVisibility(View.GONE);
					yuanhua6.setVisibility(View.GONE);
					XiehouApplication.getInstance().setAnimaiotn_show(false);
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 开始图标动画
	 */
	private void startImageAnimation(ImageView img) {

		// Setting the background binds a frame animation to this image; it loops because one-shot
		// is turned off.
		img.setBackgroundResource(R.drawable.yuanhua);
		AnimationDrawable animaition = (AnimationDrawable) img.getBackground();
		animaition.setOneShot(false);// 不播放一次
		// Stopping first lets start() begin the sequence again.
		if (animaition.isRunning()) {
			// 如果仍在播放
			animaition.stop();
		}
		animaition.start();

	}

	/**
	 * view 点击事件
	 */
	public void setOnclick() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap hides the view early and stops the sound, but queued messages still run,
				// so 130 later clears the application flag.
				setVisibility(View.GONE);
				stopPlaySound();
			}
		});
	}

	/**
	 * 重设数据
	 */
	public void reSetView(boolean sound) {
		this.sound = sound;
		setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(1);
		// The whole show lasts about 4.8 s: 4000 ms until the exit, plus 800 ms of exit animation.
		handler.sendEmptyMessageDelayed(120, 4 * 1000);
	}

	/**
	 * 停止播放音乐
	 */
	public void stopPlaySound() {
		if (playSoundUtil != null) {
			playSoundUtil.stopPlaySound();
		}
	}

	/**
	 * 播放音乐
	 */
	public void PlaySound() {
		// Made once, on first use, and then reused for every later play and stop.
		if (playSoundUtil == null) {
			playSoundUtil = new PlaySoundUtil(context, R.raw.festival);
		}
		playSoundUtil.PlaySound();
	}
	
	
	/** 广场标签页（SquareFragment）的名字：同 reSetView、stopPlaySound */
	public void play(boolean sound) {
		reSetView(sound);
	}

	public void stop() {
		stopPlaySound();
	}
}
