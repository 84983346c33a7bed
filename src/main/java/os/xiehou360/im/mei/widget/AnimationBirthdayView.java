/*
 * Overlay that plays a birthday greeting. reSetView shows the name, may play a sound and starts an
 * entrance animation. It then schedules handler messages: at 1 s the frame animations of three
 * images start, at 4 s the exit animation runs, and 0.8 s later the view hides and the app's
 * animation flag is cleared. Tapping the view hides it and stops the sound. Only the (context,
 * width, height) constructor inflates the layout and sets up the handler.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

public class AnimationBirthdayView extends RelativeLayout {

	private Context context;
	private int width;
	private Handler handler;
	private TextView name_tv,birthday_tv;
	private ImageView birthday1,birthday2,birthday3;
	private RelativeLayout parent_rl;
	private PlaySoundUtil playSoundUtil;
	boolean sound;
	/**
	 * This constructor inflates nothing and leaves the child views and handler unset; the other
	 * methods rely on the other constructor.
	 */
	public AnimationBirthdayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimationBirthdayView(Context context,int width,int height) {
		super(context);
		this.context=context;
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_animation_birthday,
						this);
		birthday1 = (ImageView) findViewById(R.id.birthday1);
		birthday2 = (ImageView) findViewById(R.id.birthday2);
		birthday3 = (ImageView) findViewById(R.id.birthday3);
		name_tv = (TextView) findViewById(R.id.name_tv);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		parent_rl = ((RelativeLayout) findViewById(R.id.parent_rl));
		// Width of the entrance animation started in reSetView.
		this.width=width;
		setOnclick();
		initHandler();
	}
	
	private void initHandler(){
		// Message 1 starts the image frames, 120 starts the exit, and 130 hides the view.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					startImageAnimation(birthday1);
	                startImageAnimation(birthday2);
	                startImageAnimation(birthday3);
					break;
                case 120:
                	BroadcastAnimation.startFestivalRelativeAnimation(parent_rl, 800);
                	// Hiding waits the same 800 passed to the exit animation.
                	handler.sendEmptyMessageDelayed(130,800);
					break;
				case 130:
					setVisibility(GONE);
					BroadcastAnimation.startFestivalRelativeAnimation1(parent_rl,50);
					// Clears the application-wide flag that the birthday animation is showing.
					XiehouApplication.getInstance().setAnimaiotn_show(false);
					break;
				}
			}
		};
	}
	
	private void startImageAnimation(ImageView img){
		// Each image's background must be an AnimationDrawable, or this cast fails.
		final AnimationDrawable animation = (AnimationDrawable) img.getBackground();
		// The frames loop, and a running animation is restarted so it always plays from its first
		// frame.
		animation.setOneShot(false);
		if(animation.isRunning())
			animation.stop();
		animation.start();
	}
	
	//点击 
	public void setOnclick(){
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				stopPlaySound();
			}
		});
	}

	public void reSetView(String name,boolean sound){
		this.sound=sound;
		name_tv.setText(name);
		TextPaint tpaint = name_tv.getPaint();
		tpaint.setFakeBoldText(true);
		TextPaint paint = birthday_tv.getPaint();
		paint.setFakeBoldText(true);
		this.setVisibility(VISIBLE);
		// With sound true, the tune plays only if notification sound is enabled; with sound false
		// it always plays.
		if(sound){
			if(Commtool.isNotificationSoundEnabled(context))
				PlaySound();
		}else{
			PlaySound();
		}
    	BroadcastAnimation.startBirthdayRelativeAnimation(parent_rl,1000,width);
    	// Timeline: entrance at 0 for 1000 ms, image frames at 1000 ms, exit at 4000 ms, hidden at
    	// 4800 ms.
    	handler.sendEmptyMessageDelayed(1,1000);
    	handler.sendEmptyMessageDelayed(120,4000);
	}
	
	//停止播放
	public void stopPlaySound(){
		if(playSoundUtil != null){
			playSoundUtil.stopPlaySound();
		}
	}
	//播放
	public void PlaySound(){
		// The player is created once on first use and reused by later calls.
		if(playSoundUtil == null){
			playSoundUtil = new PlaySoundUtil(context,R.raw.birthday);
		}
		playSoundUtil.PlaySound();
	}
	/** 广场标签页（SquareFragment）的名字：同 reSetView、stopPlaySound */
	public void play(String image, boolean sound) {
		// The first argument is shown as the name text.
		reSetView(image, sound);
	}

	public void stop() {
		stopPlaySound();
	}
}
