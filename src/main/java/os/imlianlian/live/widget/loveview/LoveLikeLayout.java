/*
 * Each addLove adds a heart view and a ValueAnimator of PointF built with a BezierEvaluator; every
 * frame moves the heart to the animated point and fades it, and the end listener removes it. The
 * animator is stored as the heart's tag so clearAni can find and stop each heart.
 */
package os.imlianlian.live.widget.loveview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 点赞的心（彩色的♥字）：每颗心从底部中间出发，沿随机的三次贝塞尔曲线（BezierEvaluator）飘到顶部，边飘边淡出，到顶移除。
 */
public class LoveLikeLayout extends RelativeLayout {

	private static final int DURATION = 3000;

	private static final int[] COLORS = { 0xffff5a7e, 0xffffb400, 0xff3fc1ff, 0xff9b6bff, 0xff4cd964 };

	private boolean init;
	private Random random = new Random();

	public LoveLikeLayout(Context context) {
		super(context);
	}

	public LoveLikeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isInit() {
		return init;
	}

	public void init() {
		init = true;
	}

	public void addLove() {
		final TextView heart = new TextView(getContext());
		heart.setText("\u2665");
		heart.setTextSize(24);
		heart.setGravity(Gravity.CENTER);
		heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
		// 30 dp in pixels, e.g. 90 at density 3.
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(heart, params);
		// Before layout the size is 0, so a box four hearts wide and ten high is assumed.
		int width = getWidth() > 0 ? getWidth() : size * 4;
		int height = getHeight() > 0 ? getHeight() : size * 10;
		// Start is centred on the bottom edge: width 300 and size 90 give (105, height - 90); the
		// end is a random x on the top edge.
		PointF start = new PointF((width - size) / 2f, height - size);
		// Random.nextInt rejects a bound of 0 or less, so each bound is at least 1; when width is
		// below size the end x is 0.
		PointF end = new PointF(random.nextInt(Math.max(1, width - size)), 0);
		// p1 is drawn from the lower half and p2 from the upper half, and both are handed to
		// BezierEvaluator.
		PointF p1 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)) + height / 2f);
		PointF p2 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)));
		ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), start, end);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				heart.setX(point.x);
				heart.setY(point.y);
				// Opacity falls with progress, to 0.5 halfway and 0 at the top.
				heart.setAlpha(1 - animation.getAnimatedFraction());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		heart.setTag(animator);
		animator.start();
	}

	public void addLove(int count) {
		for (int i = 0; i < count; i++) {
			addLove();
		}
	}

	/** Stops the hearts in flight and removes them. */
	public void clearAni() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// Listeners go first because cancel also fires onAnimationEnd, whose removeView would
			// otherwise change the children during this loop.
			if (child.getTag() instanceof ValueAnimator) {
				((ValueAnimator) child.getTag()).removeAllListeners();
				((ValueAnimator) child.getTag()).cancel();
			}
		}
		removeAllViews();
	}
}
