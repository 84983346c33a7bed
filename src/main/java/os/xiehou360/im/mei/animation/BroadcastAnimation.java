/*
 * Builds Android view tween animations and plays them on views the caller passes in. The get*
 * factories each make one translate, alpha, rotate or scale animation with its duration set. The
 * start* methods put these into an AnimationSet whose children share one interpolator, then call
 * startAnimation on the target view. The class keeps no state: every call creates new animation
 * objects, so the methods can be called in any order.
 */
package os.xiehou360.im.mei.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BroadcastAnimation {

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
	public static TranslateAnimation getTranslateAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long durationMillis) {
		// The four-float constructor treats every delta as absolute pixels from the view's
		// laid-out position, so (0, 0, -100, 0) starts 100 px above and ends in place.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromXDelta,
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
	public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha,
			long durationMillis) {

		AlphaAnimation mAnimation = new AlphaAnimation(fromAlpha, toAlpha);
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
	public static RotateAnimation getRotateAnimation(float fromDegrees,
			float toDegrees, long durationMillis) {
		// Both pivots are 0.5 of the view's own size, so the turn is about the view's centre;
		// positive degrees turn clockwise.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 动画时间，单位：毫秒
		rotateAnimation.setDuration(durationMillis);
		// 动画结束后停留在最后的状态
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	public static ScaleAnimation getScaleAnimation(long durationMillis) {
		// Shrinks to half width and height about the centre; with no fillAfter, the view is drawn
		// at full size again once the animation ends.
		ScaleAnimation Sanimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static ScaleAnimation getScaleAnimation2(long durationMillis) {
		// Grows to 2.5 times its size about the centre, so a 40 px icon is drawn 100 px wide at
		// the end; it also snaps back when done.
		ScaleAnimation Sanimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static ScaleAnimation getScaleAnimation3(long durationMillis, float tox,
			float toy) {
		// Same as above but the caller picks the end scale, e.g. (1.2f, 1.2f) ends 20% larger, and
		// 1.0f leaves that axis unchanged.
		ScaleAnimation Sanimation = new ScaleAnimation(1.0f, tox, 1.0f, toy,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static ScaleAnimation getScaleAnimationfromto(long durationMillis,
			float fromx, float fromy, float tox, float toy, float povitx,
			float povity) {
		// Pivot values are fractions of the view's size, so 0 is the left or top edge and 1 is the
		// right or bottom; (0, 1) scales from the bottom-left corner.
		ScaleAnimation Sanimation = new ScaleAnimation(fromx, tox, fromy, toy,
				Animation.RELATIVE_TO_SELF, povitx, Animation.RELATIVE_TO_SELF,
				povity);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static ScaleAnimation getScaleAnimation4(long durationMillis, float tox,
			float toy) {
		// The two floats are used as the start scale and the animation ends at normal size, the
		// reverse of getScaleAnimation3.
		ScaleAnimation Sanimation = new ScaleAnimation(tox, 1.0f, toy, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static ScaleAnimation getScaleAnimation5(long durationMillis,
			float fromx, float fromy, float tox, float toy) {
		// Free start and end scale about the centre, like getScaleAnimationfromto with both pivots
		// fixed at 0.5.
		ScaleAnimation Sanimation = new ScaleAnimation(fromx, tox, fromy, toy,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Sanimation.setDuration(durationMillis);

		return Sanimation;
	}

	public static void startDashengCrownAnimation(View contview,
			final ImageView crown_img, long durationMillis, int height, Context context){
		// true makes the children share the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(getAlphaAnimation(0.5f, 1.0f, durationMillis));
		// Starts half the given height above its place, e.g. height 400 gives -200 px; integer
		// division drops the half pixel for odd heights.
		animationSet.addAnimation(getTranslateAnimation(0, 0, -(height / 2), 0,
				durationMillis));
		animationSet.setFillAfter(true);
		// The set's duration is pushed down to its children, so this value wins over the ones
		// passed to the factories.
		animationSet.setDuration(durationMillis);
		crown_img.startAnimation(animationSet);
	}
	
	public static void startDashengTextAnimation(TextView text,long durationMillis){
		text.startAnimation(getAlphaAnimation(0.0f, 1.0f, durationMillis));
	}
	
	public static void startFestivalTextAnimation(final ImageView text,long durationMillis,int height){
		// Hidden until the animation really begins, so the view is not seen at its final spot
		// before the first frame.
		text.setVisibility(View.GONE);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(getAlphaAnimation(0.0f, 1.0f, durationMillis));
		// The start offset is half the height less 50 px, e.g. height 400 gives -150; for heights
		// of 100 or less the offset is zero or positive, so the view starts in place or below it.
		animationSet.addAnimation(getTranslateAnimation(0, 0, -(height/2-50), 0,durationMillis));
		animationSet.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Runs on the first animated frame and undoes the GONE set above.
				text.setVisibility(View.VISIBLE);
			}
		});
		text.startAnimation(animationSet);
	}
	
	public static void startFestivalRelativeAnimation(RelativeLayout text,long durationMillis){
		AnimationSet animationSet = new AnimationSet(true);
		// Fades out fully and fillAfter keeps it invisible, but only the drawing changes: the view
		// still holds its layout space and can still get touches.
		animationSet.addAnimation(getAlphaAnimation(1.0f, 0.0f, durationMillis));
		animationSet.setFillAfter(true);
		animationSet.setDuration(durationMillis);
		text.startAnimation(animationSet);
	}
	
	public static void startBirthdayRelativeAnimation(RelativeLayout text,long durationMillis,int width){
		AnimationSet animationSet = new AnimationSet(true);
		// Slides in from one full width to the left, e.g. width 720 starts 720 px left of its
		// place and ends in place.
		animationSet.addAnimation(getTranslateAnimation(-width, 0, 0, 0,durationMillis));
		animationSet.setFillAfter(true);
		animationSet.setDuration(durationMillis);
		text.startAnimation(animationSet);
	}
	public static void startFestivalRelativeAnimation1(RelativeLayout text,long durationMillis){
		AnimationSet animationSet = new AnimationSet(true);
		// Mirror of startFestivalRelativeAnimation: fades from transparent to opaque and stays
		// opaque.
		animationSet.addAnimation(getAlphaAnimation(0.0f, 1.0f, durationMillis));
		animationSet.setFillAfter(true);
		animationSet.setDuration(durationMillis);
		text.startAnimation(animationSet);
	}
	
	public static void startKickAnimation(ImageView kickView,View messageView,FrameLayout layout,Animation.AnimationListener listener){
		AnimationSet animationSet = new AnimationSet(true);
		// Fixed at 300 ms, whatever the caller's other timings are.
		long time=300;
		// Starts 50 px right and 50 px down, then moves back to the view's place.
		animationSet.addAnimation(getTranslateAnimation(50, 0, 50, 0,time));
		animationSet.setFillAfter(true);
		animationSet.setDuration(time);
		// The caller's listener is told when the motion starts and ends, so it can act once the
		// move is done.
		animationSet.setAnimationListener(listener);
		kickView.startAnimation(animationSet);
	}
}
