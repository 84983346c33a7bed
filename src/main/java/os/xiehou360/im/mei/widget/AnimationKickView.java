/*
 * Plays a timed kick animation with sound over a user's head image, then shrinks itself away and
 * hides. Each run starts in reSetView (or play). reSetView loads the head image, starts the kick
 * frame animation and the sound, and queues messages on the handler. At 380 ms the head flies off,
 * at 4000 ms parent_rl shrinks, and at 4800 ms the view hides and resets itself for the next run.
 * A tap hides the view and stops the sound at any time.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

/**
 * 美女踢人部分动画视图
 */
public class AnimationKickView extends RelativeLayout {
	private ImageView ic_kick, head_icon;
	private FrameLayout head_frame;
	ImageLoader imageLoader;
	Context context;
	private RelativeLayout parent_rl;
	/**
	 * Used by startHeadAnimation, which moves head_frame by minus half of each. For example, 720 x
	 * 1280 gives -360, -640 (integer division, so 721 also gives -360).
	 */
	private int width, height;
	private PlaySoundUtil playSoundUtil;
	/**
	 * Created once in the constructor; every step after the first is run by the delayed messages
	 * it receives.
	 */
	private Handler handler;
	boolean sound;

	public AnimationKickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationKickView(Context context, int width, int height) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.include_animation_kick, this);
		head_frame = (FrameLayout) findViewById(R.id.head_frame);
		ic_kick = (ImageView) findViewById(R.id.ic_kick);
		head_icon = (ImageView) findViewById(R.id.head_icon);
		imageLoader = ImageLoader.getInstance(context);
		parent_rl = (RelativeLayout) findViewById(R.id.parent_rl);
		this.width = width;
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
				// Sent 380 ms after reSetView, so the kick frames play before the head moves; the
				// kick icon is hidden once the head starts leaving.
				case 1:
					startHeadAnimation();
					ic_kick.setVisibility(View.GONE);
					break;
				// Sent 4000 ms after reSetView. It queues 130 after the same 800 ms this animation
				// runs for, so the view hides only when the animation ends.
				case 120:
					BroadcastAnimation.startFestivalRelativeAnimation(parent_rl, 800L);
					handler.sendEmptyMessageDelayed(130, 800L);
					break;
				// Puts the kick icon, parent_rl and head_frame back to their starting state, so
				// the next reSetView begins from a clean layout.
				case 130:
					setVisibility(View.GONE);
					ic_kick.setVisibility(View.VISIBLE);
					BroadcastAnimation.startFestivalRelativeAnimation1(parent_rl, 50L);
					head_frame.startAnimation(BroadcastAnimation.getAlphaAnimation(0F, 1F, 50L));
					head_frame.setVisibility(View.GONE);
					// 重新设置非动画显示状态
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
		// The background must be an AnimationDrawable or this cast throws. Stopping a running one
		// first makes start() replay it from the first frame.
		AnimationDrawable animaition = (AnimationDrawable) imageView
				.getBackground();
		animaition.setOneShot(true);
		if (animaition.isRunning()) {
			animaition.stop();
		}
		animaition.start();
	}

	/**
	 * 启动风车动画
	 */
	private void startHeadAnimation() {
		// All four parts run for 1300 ms. Fill-after keeps the head faded, turned and moved until
		// message 130 hides head_frame.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = BroadcastAnimation.getAlphaAnimation(1F, 0F, 1300L);
		RotateAnimation rotateAnimation = BroadcastAnimation.getRotateAnimation(0F, 540F, 1300L);
		ScaleAnimation scaleAnimation = BroadcastAnimation.getScaleAnimation(1300L);
		TranslateAnimation translateAnimation = BroadcastAnimation.getTranslateAnimation(0F,
				-(width / 2), 0F, -(height / 2), 1300L);
		set.addAnimation(alphaAnimation);
		set.addAnimation(rotateAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		set.setFillAfter(true);
		set.setDuration(1300L);

		head_frame.startAnimation(set);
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
		// When sound is true, the kick sound plays only if Commtool reports notification sound
		// enabled; when false, it plays in every case.
		this.sound = sound;
		imageLoader.download(image, head_icon);
		setVisibility(View.VISIBLE);
		head_frame.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(1, 380L);
		startImageAnimation(ic_kick);
		if (sound) {
			if (Commtool.isNotificationSoundEnabled(context)) {
				PlaySound();
			}
		} else {
			PlaySound();
		}
		// 界面完成后开始缩放
		handler.sendEmptyMessageDelayed(120, 4000L);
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
		// The player is built on first use and reused on every later play.
		if (playSoundUtil == null) {
			playSoundUtil = new PlaySoundUtil(context, R.raw.kick);
		}
		playSoundUtil.PlaySound();
	}
	/** 广场标签页（SquareFragment）的名字：同 reSetView、stopPlaySound */
	public void play(String image, boolean sound) {
		reSetView(image, sound);
	}

	/**
	 * Only the sound is stopped; the animations and queued handler messages go on.
	 */
	public void stop() {
		stopPlaySound();
	}
}
