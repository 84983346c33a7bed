/*
 * Plays a full-screen celebration for a user. reSetView sets the name text and the count text,
 * loads the head image and starts the sequence at once. The head frame slides vertically into
 * place while fading in over 400 ms. It then bounces 40 dp up and back in two 120 ms steps. After
 * that the rotating light, the scaling text and the GodFlakeView start together. When the 5 s
 * rotation ends, a message 1.5 s later fades parent_rl out and calls setVisit. Tapping the head
 * instead cancels the running animations and pending messages, hides the view and opens
 * ManitoMainActivity.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ManitoMainActivity;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.animation.GodFlakeView;
import os.xiehou360.im.mei.utils.Commtool;

public class AnimationGodView extends RelativeLayout {

	/**
	 * Sets how far the head frame travels when it enters: a third of this height.
	 */
	private int screen_height;
	private GodFlakeView godFlakeView;
	private Context context;
	private FrameLayout head_fl;
	private ImageView rotate_light_img, head_img;
	private LinearLayout rotate_light_ll;
	private LinearLayout name_ll;
	private TextView name_tv, count_tv;
	private Handler handler;
	private ImageLoader imageLoader;
	private RelativeLayout parent_rl;
	
	/**
	 * Decoded once in the constructor and handed to godFlakeView on every start.
	 */
	Bitmap bitmap;
	public AnimationGodView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnimationGodView(Context context, int screen_width,
			int screen_height) {
		super(context);
		this.context = context;
		this.screen_height = screen_height;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_god, this);
		 imageLoader = ImageLoader.getInstance(context);
		
		godFlakeView = (GodFlakeView) findViewById(R.id.god_flake_view);
		
		head_fl = (FrameLayout) findViewById(R.id.ll);
		rotate_light_img = (ImageView) findViewById(R.id.rotate_light_img);
		head_img = (ImageView) findViewById(R.id.head_img);
		rotate_light_img = (ImageView) findViewById(R.id.rotate_light_img);
		name_ll = (LinearLayout) findViewById(R.id.name_ll);
		name_tv = (TextView) findViewById(R.id.name_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		rotate_light_ll = (LinearLayout) findViewById(R.id.rotate_light_ll);
		
		bitmap=BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ic_money);
		
		// Stays hidden until reSetView calls startAniation.
		setVisibility(GONE);
		
		parent_rl=(RelativeLayout) findViewById(R.id.parent_rl);
		setOnclick();
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					startAniation();
					break;
				case 1:
					godFlakeView.setVisibility(GONE);
					break;
				// Sent 1500 ms after the light rotation ends; it starts the fade-out that finishes
				// the show.
				case 100:
					godFlakeView.setVisibility(GONE);
					setEndAnimation();//设置消失事件
					break;

				}
			}
		};

	}

	/**
	 * Attaches a 200 ms fade-out to parent_rl with setAnimation. When it ends, it hides the view
	 * and attaches a 10 ms fade back to full alpha, so the filled-after alpha 0 does not carry
	 * into the next show.
	 */
	private void setEndAnimation(){
		AnimationSet animationSet=new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f, 0, 200));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200l);
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisit();
				AnimationSet animationSet=new AnimationSet(true);
				animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.0f,1.0f, 10));
				animationSet.setFillAfter(true);
				animationSet.setDuration(10l);
				parent_rl.setAnimation(animationSet);
			}
		});
		parent_rl.setAnimation(animationSet);
	}
	
	/**
	 * Reached both from the end of the fade-out and from a tap on the head, so end() runs on
	 * either path.
	 */
	public void setVisit() {
		godFlakeView.setVisibility(View.GONE);
		rotate_light_img.setVisibility(View.GONE);
		setVisibility(View.GONE);
		if(endListerner!=null){
			endListerner.end();
		}
	}

	/**
	 * Each listener is removed before its animation is cleared, because clearing a started
	 * animation fires its onAnimationEnd. That callback would otherwise continue the chain or
	 * queue message 100. Pending messages are then dropped, so setVisit runs only here.
	 */
	public void setOnclick() {
		head_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAnimation(head_fl);
				cancelAnimation(rotate_light_ll);
				cancelAnimation(name_ll);
				cancelAnimation(parent_rl);
				handler.removeCallbacksAndMessages(null);
				setVisit();

				Intent it = new Intent(context, ManitoMainActivity.class);
				context.startActivity(it);
			}
		});
	}

	/**
	 * A view with no animation is simply cleared.
	 */
	private void cancelAnimation(View view) {
		Animation animation = view.getAnimation();
		if (animation != null) {
			animation.setAnimationListener(null);
		}
		view.clearAnimation();
	}

	private void startAniation() {
		setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 设置父控件的对齐模式
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Stretches godFlakeView to fill this layout, aligned to the bottom, before it is given
		// the bitmap and initialised. It is only made visible once the head has settled.
		godFlakeView.setLayoutParams(layoutParams);

		godFlakeView.setDroid(bitmap);

		godFlakeView.init();

		godFlakeView.resume();

		AnimationSet animationSet = new AnimationSet(true);
		// Moves the head from y = -(screen_height / 3) to 0 using integer division. For a height
		// of 1920 it starts 640 px above its place.
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(0,
				0f, -(screen_height / 3), 0, 400));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.1f,
				1.0f, 400));
		animationSet.setFillAfter(true);
		animationSet.setDuration(400l);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(BroadcastAnimation
						.getTranslateAnimation(0, 0,
								0,
								-Commtool.dip2px(context, 40), 120));
				animationSet.setFillAfter(true);
				animationSet.setDuration(120l);
				animationSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationSet animationSet = new AnimationSet(true);
						animationSet.addAnimation(BroadcastAnimation
								.getTranslateAnimation(0, 0, -Commtool.dip2px(
										context, 40),
										0, 120));
						animationSet.setFillAfter(true);
						animationSet.setDuration(120l);
						animationSet.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The light, the text and the flake view start together, 640 ms
								// after the head starts moving.
								startLightAnimation();
								startTextAnimation();
								godFlakeView.setVisibility(View.VISIBLE);
							}
						});
						head_fl.startAnimation(animationSet);
					}
				});
				head_fl.startAnimation(animationSet);
			}
		});
		head_fl.startAnimation(animationSet);
	}

	
	
	public void startLightAnimation() {
		rotate_light_img.setVisibility(View.VISIBLE);

		AnimationSet animationSet = new AnimationSet(true);
		// Turns rotate_light_ll through 720 degrees, two full turns, over 5000 ms.
		animationSet.addAnimation(BroadcastAnimation.getRotateAnimation(0,
				720, 5000));
		animationSet.setFillAfter(true);
		animationSet.setDuration(5000l);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rotate_light_img.setVisibility(View.GONE);
				// Together with the 5000 ms rotation, the fade-out begins 6.5 s after the bounce
				// ends.
				handler.sendEmptyMessageDelayed(100, 1500);
			}
		});
		rotate_light_ll.startAnimation(animationSet);
	}

	public void startTextAnimation() {
		// Shows name_tv and count_tv again after reSetView hid them, then scales name_ll from 0.2
		// to 1.0 with a fade-in over 500 ms.
		name_ll.setVisibility(View.VISIBLE);
		name_tv.setVisibility(View.VISIBLE);
		count_tv.setVisibility(View.VISIBLE);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(500,
				0.2f, 0.2f, 1.0f, 1.0f));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.0f,
				1.0f, 500));
		animationSet.setFillAfter(true);
		animationSet.setDuration(500l);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		name_ll.startAnimation(animationSet);
	}

	/**
	 * The texts are hidden until startTextAnimation shows them. The name is wrapped in a font tag
	 * with colour #FFED55 and rendered through Html.fromHtml, and a null name becomes empty.
	 * Unlike the gift banner there is no cache check; the head image loads while the animation
	 * runs.
	 */
	public void reSetView(String image, String name, int count) {
		name_tv.setVisibility(View.GONE);
		count_tv.setVisibility(View.GONE);
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append("<font color='#FFED55'>");
		stringBuffer.append(name==null?"":name);
		stringBuffer.append("</font>");
		stringBuffer.append("  ");
		stringBuffer.append("发大神");
		name_tv.setText(Html.fromHtml(stringBuffer.toString()));
		count_tv.setText(count + "钻石");
		imageLoader.download(image, head_img);
		startAniation();
	}


	EndListerner endListerner;
	
	public EndListerner getEndListerner() {
		return endListerner;
	}

	public void setEndListerner(EndListerner endListerner) {
		this.endListerner = endListerner;
	}



	public interface EndListerner{
		public void end();
	}
}
