/*
 * Plays a hit effect over a head image. reSetView loads the head, shows the view, runs the
 * one-shot frame animation in ic_kick's background and may play a sound. Three delayed Handler
 * messages drive the rest. At 360 ms the kick image hides and the head flies off. At 4 s parent_rl
 * runs an 800 ms animation. 800 ms after that the view is hidden, the kick image and head frame
 * are reset, and the application's animation flag is cleared. A tap hides the view and stops the
 * sound, but the pending messages still run.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

public class AnimationHitView extends RelativeLayout {

	Context context;
	private FrameLayout head_frame;
	private ImageView ic_kick, head_icon;
	ImageLoader imageLoader;
	/**
	 * Sets how far the head flies: half of each.
	 */
	private int width, height;
	private PlaySoundUtil playSoundUtil;
	private RelativeLayout parent_rl;
	private Handler handler;
	boolean sound;

	public AnimationHitView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnimationHitView(Context context, int width, int height) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_hit, this);
		head_frame = (FrameLayout) findViewById(R.id.head_frame);
		ic_kick = (ImageView) findViewById(R.id.ic_kick);
		
		head_icon = (ImageView) findViewById(R.id.head_icon);

		imageLoader = ImageLoader.getInstance(context);
		
		parent_rl=(RelativeLayout) findViewById(R.id.parent_rl);
		
		this.width = width;
		this.height = height;
		setOnclick();
		initHandler();
	}

	private void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:startHeadAnimation();
					ic_kick.setVisibility(View.GONE);
					break;
				// Sent 4000 ms after reSetView; it chains message 130 once the 800 ms animation
				// has run.
				case 120:BroadcastAnimation.startFestivalRelativeAnimation(parent_rl, 800);
					handler.sendEmptyMessageDelayed(130, 800);
					break;
				case 130:
					setVisibility(GONE);
					ic_kick.setVisibility(View.VISIBLE);
					BroadcastAnimation.startFestivalRelativeAnimation1(parent_rl, 50);
					// The 50 ms alpha animation replaces the head frame's filled-after spin and
					// fade, so the frame is back in its normal state before it is hidden for the
					// next play.
					head_frame.startAnimation(BroadcastAnimation.getAlphaAnimation(0.0f, 1.0f, 50));
					head_frame.setVisibility(View.GONE);
					XiehouApplication.getInstance().setAnimaiotn_show(false);
					break;

				}
			}
		};

	}

	/**
	 * One-shot stops the frame animation on its last frame. A running animation is stopped first
	 * so that start() replays it from the first frame.
	 */
	private void startImageAnimation(ImageView imageView) {
		AnimationDrawable animaition = (AnimationDrawable) imageView.getBackground();
		animaition.setOneShot(true);
		if (animaition.isRunning()) {
			animaition.stop();
		}
		animaition.start();
	}

	private void startHeadAnimation(){

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f,0.0f,1300));
		animationSet.addAnimation(BroadcastAnimation.getRotateAnimation(0, 540, 1300));
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation(1300));
		// Over 1300 ms the head fades out, turns 540 degrees, scales and moves half the width
		// right and half the height up.
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0, width/2, 0, -(height/2), 1300));
		animationSet.setFillAfter(true);
		animationSet.setDuration(1300l);
		head_frame.startAnimation(animationSet);
	}
	
	public void setOnclick() {
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				stopPlaySound();
			}
		});
	}

	public void reSetView(String image,boolean sound) {
		this.sound=sound;
		imageLoader.download(image, head_icon);

		setVisibility(VISIBLE);
		head_frame.setVisibility(VISIBLE);

		handler.sendEmptyMessageDelayed(1, 360l);
		startImageAnimation(ic_kick);
		
		// When sound is true, the clip plays only if Commtool reports notification sound enabled;
		// when sound is false it plays regardless.
		if(sound){
			//打开提示音
			if(Commtool.isNotificationSoundEnabled(context)){
				PlaySound();
			}
		}else{
			PlaySound();
		}
		handler.sendEmptyMessageDelayed(120, 4000l);
	}

	public void stopPlaySound() {
		if (playSoundUtil != null)
			playSoundUtil.stopPlaySound();
	}

	/**
	 * The PlaySoundUtil for R.raw.hit_man is created on the first play and reused afterwards;
	 * stopPlaySound does nothing before that.
	 */
	public void PlaySound() {
		if (null == playSoundUtil)
			playSoundUtil = new PlaySoundUtil(context, R.raw.hit_man);
		playSoundUtil.PlaySound();
	}
	/** 广场标签页（SquareFragment）的名字：同 reSetView、stopPlaySound */
	public void play(String image, boolean sound) {
		reSetView(image, sound);
	}

	public void stop() {
		stopPlaySound();
	}
}
