/*
 * Draws a light sweep over a dark overlay for high-level users. startLightAnimation picks a
 * yellow, blue or green image from the level and, for levels 10 and up, calls startAnimation.
 * startAnimation fades the whole overlay out over 4 s while sliding the image across the screen
 * width in 3.5 s, then hides the overlay. Below level 10 the image is cleared and nothing
 * animates. clearAnimation cancels whichever animators are still running.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import os.xiehou360.im.mei.R;

public class ChannelLightAnimationView extends FrameLayout{
	 
	 private ImageView light_img;
	 
	 private ObjectAnimator alphaAnimator,transAnimator;
	 
	 private float screenW;
	 
	 private int userLevelMax;//设置动画的等级
	 
	 private Context mContext;
	 
	 private FrameLayout.LayoutParams params;
	 
	 public ChannelLightAnimationView(Context context) {  
		 this(context, null);  
	 } 
	 
	 public ChannelLightAnimationView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        // Display width in pixels: the end point of the slide and the basis of its start
	        // offset.
	        screenW = context.getResources().getDisplayMetrics().widthPixels;
	        this.mContext = context;
	        init();
	    }
	 
	 private void init() {
		 
		 light_img = new ImageView(mContext);
		 FrameLayout.LayoutParams parame = new FrameLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT);
		 parame.gravity = Gravity.CENTER_VERTICAL;
		 light_img.setLayoutParams(parame);
		 light_img.setVisibility(View.GONE);
		 addView(light_img);
		 
	 }
	 
	 public void startLightAnimation(int userLevelMax,int height){
		 
		 this.userLevelMax = userLevelMax;
		 
		 // Full width at the requested height, anchored to the bottom; this is only applied to the
		 // view itself once startAnimation runs.
		 params = new FrameLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT, height);
		 
		 params.gravity = Gravity.BOTTOM;
		 
		 if(userLevelMax >= 14){
			 
			 light_img.setImageResource(R.drawable.bg_channel_light_yellow);
			 
			 startAnimation();
			 
		 }else if(userLevelMax == 12 || userLevelMax == 13){
			 
			 light_img.setImageResource(R.drawable.bg_channel_light_blue);
			 
			 startAnimation();
			 
		 }else if(userLevelMax == 10 || userLevelMax == 11){
			 
			 light_img.setImageResource(R.drawable.bg_channel_light_green);
			 
			 startAnimation();
			 
		 }else{
			 
			 // Levels below 10 only clear the image and start nothing; this view's own visibility
			 // is left unchanged.
			 light_img.setImageDrawable(null);
			 
		 }
		 
	 }
	 
	@Override
	 public void clearAnimation() {
		if (alphaAnimator != null && alphaAnimator.isRunning()) {
			alphaAnimator.cancel();
		}

		if (transAnimator != null && transAnimator.isRunning()) {
			transAnimator.cancel();
		}
	}
	 
	 public void startAnimation(){
		 
		 // #90000000 is black at alpha 0x90, dimming whatever lies under the sweep.
		 setBackgroundColor(Color.parseColor("#90000000"));
		 
		 setVisibility(View.VISIBLE);
		 setLayoutParams(params);
		 
		 light_img.setVisibility(View.VISIBLE);
		 
		 // Alpha goes from 1 through 0.65 to 0 over 4000 ms with an ease-in and ease-out curve.
		 alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.65f,0.0f);
			
		 alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		 alphaAnimator.setDuration(4000);
		 alphaAnimator.start();
		 
		 // On a 1080 px wide screen, level 14 and above starts at -1080/1.1 ≈ -982 px and lower
		 // levels at -1080/1.25 = -864 px; both end at +1080.
		 float startX = 0;
		 if(userLevelMax >= 14){
			 startX = -screenW / 1.1f;
		 }else{
			 startX = -screenW / 1.25f;
		 }
		 transAnimator = ObjectAnimator.ofFloat(light_img, "translationX",startX, screenW);
		 transAnimator.setDuration(3500);
		 transAnimator.start();
		 // The overlay is hidden when the slide ends, so at 3500 ms it disappears before the 4000
		 // ms fade reaches zero.
		 transAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				setVisibility(View.GONE);
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
	 }
	 
}
