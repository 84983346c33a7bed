/*
 * Plays a "love you" animation: five looping frame animations, a text block sliding up, and a love
 * sound. Afterwards the view shrinks and hides. reSetView loads the head image and starts the
 * slide. It sends message 1 at once to start the frames, and 120 at 4000 ms, which shrinks
 * parent_rl and 800 ms later sends 130 to hide the view. A tap hides the view and stops the sound.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

/**
 * 关注动画View
 */
public class AnimationLoveyouView extends RelativeLayout {
	private ImageView loveyou1, loveyou2, loveyou3, loveyou4, loveyou5, head_icon;
	private TextView loveyou_tv;
	private FrameLayout text_tv;
	private RelativeLayout parent_rl;
	private ImageLoader imageLoader;
	boolean sound;
	/**
	 * Half of this value is the starting offset of the text slide, e.g. 1280 starts text_tv 640 px
	 * below its place.
	 */
	private int height;
	private PlaySoundUtil playSoundUtil;
	private Handler handler;
	private Context context;

	public AnimationLoveyouView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationLoveyouView(Context context, int width, int height) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.include_animation_loveyou, this);
		loveyou1 = (ImageView) findViewById(R.id.loveyou1);
		loveyou2 = (ImageView) findViewById(R.id.loveyou2);
		loveyou3 = (ImageView) findViewById(R.id.loveyou3);
		loveyou4 = (ImageView) findViewById(R.id.loveyou4);
		loveyou5 = (ImageView) findViewById(R.id.loveyou5);
		loveyou_tv = (TextView) findViewById(R.id.loveyou_tv);
		head_icon = (ImageView) findViewById(R.id.head_icon);
		text_tv = (FrameLayout) findViewById(R.id.text_tv);
		parent_rl = (RelativeLayout) findViewById(R.id.parent_rl);
		imageLoader = ImageLoader.getInstance(context);
		this.height = height;
		setOnclick();
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent with no delay, but it runs on a later pass of the message loop, after
				// reSetView has returned.
				case 1:
					startImageAnimation(loveyou1);
					startImageAnimation(loveyou2);
					startImageAnimation(loveyou3);
					startImageAnimation(loveyou4);
					startImageAnimation(loveyou5);
					break;
				// Queues 130 after the same 800 ms this animation runs for.
				case 120:
					BroadcastAnimation.startFestivalRelativeAnimation(parent_rl, 800L);
					handler.sendEmptyMessageDelayed(130, 800L);
					break;
				case 130:
					// Hides the view and puts parent_rl back with a 50 ms animation before the
					// application flag is cleared.
					setVisibility(View.GONE);
					BroadcastAnimation.startFestivalRelativeAnimation1(parent_rl, 50L);
					XiehouApplication.getInstance().setAnimaiotn_show(false);
					break;
				}
			}
		};

	}

	/**
	 * 启动帧动画
	 * 
	 * @param imageView
	 */
	private void startImageAnimation(ImageView imageView) {
		// One-shot is false, so each of the five images loops until the view is hidden. The
		// background must be an AnimationDrawable or the cast throws.
		AnimationDrawable animaition = (AnimationDrawable) imageView
				.getBackground();
		animaition.setOneShot(false);
		if (animaition.isRunning()) {
			animaition.stop();
		}
		animaition.start();
	}

	/**
	 * 添加点击事件
	 */
	public void setOnclick() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				stopPlaySound();
			}
		});
	}

	/**
	 * 重新设置视图
	 * 
	 * @param image
	 * @param sound
	 */
	public void reSetView(String image, boolean sound) {
		this.sound = sound;
		imageLoader.download(image, head_icon);
		TextPaint tpaint = loveyou_tv.getPaint();
		// Fake bold is set on the paint on every call; setting it again has no further effect.
		tpaint.setFakeBoldText(true);
		setVisibility(View.VISIBLE);
		// Slides from height / 2 below to 0 over 1000 ms.
		text_tv.startAnimation(BroadcastAnimation.getTranslateAnimation(0F, 0F, height / 2, 0F,
				1000l));
		handler.sendEmptyMessage(1);
		// 界面完成后开始缩放
		handler.sendEmptyMessageDelayed(120, 4000L);
		// When sound is true, the love sound plays only if notification sound is enabled; when
		// false, it always plays.
		if (sound) {
			if (Commtool.isNotificationSoundEnabled(context)) {
				PlaySound();
			}
		} else {
			PlaySound();
		}
	}

	/**
	 * 停止音频
	 */
	public void stopPlaySound() {
		if (playSoundUtil != null) {
			playSoundUtil.stopPlaySound();
		}
	}

	/**
	 * 音频播放
	 */
	public void PlaySound() {
		// Lazily created with the love sound and reused by later calls.
		if (playSoundUtil == null) {
			playSoundUtil = new PlaySoundUtil(context, R.raw.love);
		}
		playSoundUtil.PlaySound();
	}
	/** 广场标签页（SquareFragment）的名字：同 reSetView、stopPlaySound */
	public void play(String image, boolean sound) {
		reSetView(image, sound);
	}

	/**
	 * Only the sound stops; the looping frames and queued messages go on.
	 */
	public void stop() {
		stopPlaySound();
	}
}
