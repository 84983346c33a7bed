/*
 * Tween helpers like those in BroadcastAnimation but typed as Animation, plus start* methods that
 * play them on a given view. The start* methods play four effects: an endless back-and-forth
 * slide, a spin while dimming, a slide-and-dim after which the text is emptied, and a tilt. Every
 * call makes new objects and keeps no state.
 */
package os.xiehou360.im.mei.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class TreeAnimation {

	/**
	 * 平移动画
	 * 
	 * @param fromXDelta
	 *            动画开始的点离当前View 的X坐标上的差值
	 * @param toXDelta
	 *            动画结束的点离当前View 的X坐标上的差值
	 * @param fromYDelta
	 *            动画开始的点离当前View 的Y坐标上的差值
	 * @param toYDelta
	 *            动画结束的点离当前View 的Y坐标上的差值
	 * @param durationMillis
	 *            动画的时间
	 * @return
	 */
	public static Animation getTranslateAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta,
			long durationMillis) {
		// Deltas are absolute pixels from the laid-out position, not fractions of the view.
		Animation mTranslateAnimation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		// 动画的时间
		mTranslateAnimation.setDuration(durationMillis);
		// true表示该动画在执行后停留在最后一个动画的位置
		mTranslateAnimation.setFillAfter(true);
		return mTranslateAnimation;
	}

	/**
	 * alpha动画
	 * 
	 * @param fromAlpha
	 *            动画开始时实例的透明度
	 * @param toAlpha
	 *            动画结束时实例的透明度
	 * @param durationMillis
	 *            动画的时间
	 * @return
	 */
	public static Animation getAlphaAnimation(float fromAlpha, float toAlpha,
			long durationMillis) {

		Animation mAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		// 动画的时间
		mAnimation.setDuration(durationMillis);
		// true表示该动画在执行后停留在最后一个动画的位置
		mAnimation.setFillAfter(true);
		return mAnimation;
	}

	/**
	 * 旋转动画
	 * 
	 * @param fromDegrees
	 *            动画时开始时的度数
	 * @param toDegrees
	 *            动画时结束时的度数
	 * @param durationMillis
	 *            动画的时间
	 * @return
	 */
	public static Animation getRotateAnimation(float fromDegrees,
			float toDegrees, long durationMillis) {
		// The pivot is the view's centre, at 0.5 of its own width and height.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 动画时间，单位：毫秒
		rotateAnimation.setDuration(durationMillis);
		// 动画结束后停留在最后的状态
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}


	public static Animation getScaleAnimation(long durationMillis) {
		// Half size about the centre; with no fillAfter, the view is drawn full size after the
		// animation ends.
		ScaleAnimation Sanimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}
	
	/**
	 * 线性运动平移重复动画
	 * 
	 * @param fromXDelta
	 * @param toXDelta
	 * @param fromYDelta
	 * @param toYDelta
	 * @param durationMillis
	 * @param view
	 */
	public static void startTranslateAnimationRepeat(float fromXDelta, float toXDelta,float fromYDelta, float toYDelta, long durationMillis, View view) {
		// Forced visible first so the motion can be seen even if the view was hidden.
		view.setVisibility(View.VISIBLE);
		Animation animation = getTranslateAnimation(fromXDelta, toXDelta,fromYDelta, toYDelta, durationMillis);
		// Runs forever, and REVERSE plays every second pass backward, e.g. 0 to 100 px, then 100
		// back to 0, and so on.
		animation.setRepeatCount(Animation.INFINITE);
		//效果为回来
		animation.setRepeatMode(Animation.REVERSE);
		// setAnimation only attaches it; start() makes it begin the next time the view is drawn,
		// where startAnimation would also ask for that redraw.
		view.setAnimation(animation);
		animation.start();
	}
	
	public static void  startRotateSunlightAnimation(View  laserimage,Animation.AnimationListener listener,long duration){
		AnimationSet animationSetStar = new AnimationSet(true);
		// One full turn about the centre while fading to half alpha; both get the same duration,
		// so they end together.
		animationSetStar.addAnimation(TreeAnimation.getRotateAnimation(0, 360, duration));
		animationSetStar.addAnimation(TreeAnimation.getAlphaAnimation(1.0f, 0.5f, duration));
		// The caller's listener hears the set's start and end, not each child's.
		animationSetStar.setAnimationListener(listener);
		laserimage.startAnimation(animationSetStar);
	}
	
	public static void startTranslateAnimation(float fromXDelta, float toXDelta,float fromYDelta, float toYDelta, long durationMillis, final TextView view) {
		AnimationSet animation=new AnimationSet(true);
		Animation translateAnimation = getTranslateAnimation(fromXDelta, toXDelta,fromYDelta, toYDelta, durationMillis);
		// The listener is on the set, so it fires once, after both parts end.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the text hides what was moving; the view keeps its place and its
				// visibility.
				view.setText("");
			}
		});
		animation.addAnimation(translateAnimation);
		// Dims from 1 to 0.5 over the same time as the slide.
		animation.addAnimation(TreeAnimation.getAlphaAnimation(1.0f, 0.5f, durationMillis));
		view.startAnimation(animation);
	}
	
	public static void startWateringAnimaiton(View watering){
		AnimationSet animationSet=new AnimationSet(true);
		// Turns 45 degrees counter-clockwise about the centre over 1.5 s; getRotateAnimation sets
		// fillAfter on the rotation.
		Animation animation=TreeAnimation.getRotateAnimation(0, -45, 1500L);
		animationSet.addAnimation(animation);
		watering.startAnimation(animationSet);
	}
}
