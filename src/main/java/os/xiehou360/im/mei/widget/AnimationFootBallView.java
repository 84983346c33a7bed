/*
 * Animates a ball layout around a goal scene as a cycle of states. Each createAnimation call
 * starts from the previous target and picks a new one. hide jumps the ball just off a side edge,
 * slow brings it to a kicking spot above bottomOffset, and speed shoots it toward the gate or off
 * the top. Each animation's listener names the next state, and FootballStateThread and
 * FootballHandler receive this view. findViews and startRotation are package-level and are not
 * called within this class. setVisibility starts or stops the cycle.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;

public class AnimationFootBallView extends RelativeLayout {

	private Animation ballAnimation;
	private long targetX;
	private long targetY;
	private ImageView gateView;
	private ImageView playerView;
	RelativeLayout footballLayout;
	ImageView ballView;
	private long prevX;
	private long prevY;
	private long ballSize;
	private long fieldWidth;
	View bottomView;
	long bottomOffset;
	Handler handler;
	int height = 0;
	int width = 0;
	boolean initialized = true;
	Animation rotateAnimation;
	private Context context;

	public AnimationFootBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.include_annimation_football, this);
		init();
	}

	/**
	 * Standard dp-to-pixel rounding: 75 dp at density 2.0 gives 150.5, which truncates to 150.
	 */
	private int dpToPx(float dp) {
		float scale = this.context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * speed shows the normal pose, slow the pre-kick pose and rotate the kicking pose. hide leaves
	 * the image unchanged.
	 */
	private void setPlayerState(FootballState state) {
		switch (state) {
		case speed:
			playerView.setImageResource(R.drawable.player_nomal);
			break;
		case slow:
			playerView.setImageResource(R.drawable.player_prekick);
			break;
		case rotate:
			playerView.setImageResource(R.drawable.player_kicking);
			break;
		default:
			break;
		}
	}

	final Animation createAnimation(final FootballState state) {
		Animation ans = null;
		// Each move starts where the last ended, which lines up because setFillAfter keeps the
		// layout at its final offset.
		prevX = targetX;
		prevY = targetY;
		switch (state) {
		case hide:
			// hide puts x one ball width past the left edge (-44) or right edge (width + 44). y is
			// random in the middle half, so height 800 gives 200 to 600. The 1 ms duration makes
			// this a jump rather than a glide.
			targetX = Math.random() > 0.5 ? -ballSize : width + ballSize;
			targetY = (long) (Math.random() * height / 2 + height / 4);
			ans = createTranslate(prevX, targetX, prevY, targetY, 1);
			ans.setAnimationListener(new FootballAnimationListener(this, FootballState.slow));
			break;
		case slow:
			// slow centres the ball horizontally and stands it 1.5 ball sizes above bottomOffset.
			// For example, width 480, height 800 and bottomOffset 100 give x 218 and y 634.
			targetX = width / 2 - ballSize / 2;
			targetY = height - bottomOffset - ballSize * 3 / 2;
			ans = createTranslate(prevX, targetX, prevY, targetY, 2000);
			ans.setAnimationListener(new FootballAnimationListener(this, FootballState.speed));
			new FootballStateThread(this, state).start();
			break;
		case rotate:
			// rotate only copies target into prev and returns null.
			break;
		case speed:
			boolean dir = Math.random() > 0.5;
			if (dir) {
				double x1 = Math.random();
				// Toward the gate, x falls in the middle third of fieldWidth. Width 480 gives 240
				// - 70 = 170 up to about 310. y is 75 dp plus one ball size from the top.
				targetX = (long) (width / 2 - fieldWidth / 6 + x1 * fieldWidth / 3);
				targetY = dpToPx(75) + ballSize;
				ans = createTranslate(prevX, targetX, prevY, targetY, 1500);
				ans.setInterpolator(new DecelerateInterpolator());
				ans.setAnimationListener(new FootballAnimationListener(this, FootballState.hide));
			} else {
				double random = Math.random();
				// A miss lands in a strip beside the field, at y -ballSize above the top. Width
				// 480 gives 0 to 29 on the left, or 451 to 480 on the right.
				double x1 = random * (width - fieldWidth) / 2;
				boolean left = Math.random() > 0.5;
				long x = (long) (x1 + (left ? 0 : (width + fieldWidth) / 2));
				targetX = x;
				targetY = -ballSize;
				ans = createTranslate(prevX, targetX, prevY, targetY, 1500);
				ans.setInterpolator(new DecelerateInterpolator());
				ans.setAnimationListener(new FootballAnimationListener(this, FootballState.hide));
			}
			new FootballStateThread(this, state).start();
			break;
		default:
			break;
		}
		return ans;
	}

	private void init() {
		initValues();
		setupPreDrawListener();
	}

	private void initValues() {
		// These are raw pixel values, not converted through dpToPx.
		ballSize = 44;
		fieldWidth = 422;
		handler = new FootballHandler(this);
	}

	private void setupPreDrawListener() {
		final ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new RootPreDrawListener(this));
	}

	final void findViews() {
		gateView = (ImageView) findViewById(R.id.football_iv_gate);
		playerView = (ImageView) findViewById(R.id.football_iv_palyer);
		footballLayout = (RelativeLayout) findViewById(R.id.football_rl);
		ballView = (ImageView) findViewById(R.id.football_iv_ball);
		bottomView = findViewById(R.id.bottom);

		// The bottom and gate views get their own pre-draw listeners, and each listener is given
		// this view.
		ViewTreeObserver vto = bottomView.getViewTreeObserver();
		vto.addOnPreDrawListener(new BottomPreDrawListener(this));
		ViewTreeObserver vto2 = gateView.getViewTreeObserver();
		vto2.addOnPreDrawListener(new GatePreDrawListener(this));
	}

	final void startRotation() {
		// The ball image spins at constant speed thanks to the linear interpolator, while
		// footballLayout is translated separately.
		rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotation);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ballView.startAnimation(rotateAnimation);
		startBallAnimation();
		footballLayout.setVisibility(View.VISIBLE);
	}

	final void startBallAnimation() {
		// These preset targets become prev inside createAnimation(hide). The first jump therefore
		// starts off a random side edge.
		double random = Math.random() * 2;
		targetX = random > 1 ? -ballSize : (width + ballSize);
		targetY = (long) (Math.random() * height / 2 + height / 4);
		ballAnimation = createAnimation(FootballState.hide);
		// This re-sets the same hide-to-slow listener that createAnimation already attached.
		ballAnimation.setAnimationListener(new FootballAnimationListener(this, FootballState.slow));
		footballLayout.startAnimation(ballAnimation);
	}

	private void stopBallAnimation() {
		footballLayout.clearAnimation();
	}

	public Animation createTranslate(float startX, float endX, float startY, float endY, long duration) {
		TranslateAnimation translate = new TranslateAnimation(startX, endX, startY, endY);
		translate.setDuration(duration);
		translate.setFillAfter(true);
		return translate;
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE restarts from hide every time and GONE clears the animation. INVISIBLE leaves
		// the current animation running.
		if (visibility == View.VISIBLE) {
			startBallAnimation();
		} else if (View.GONE == visibility) {
			stopBallAnimation();
		}
		super.setVisibility(visibility);
	}

}
