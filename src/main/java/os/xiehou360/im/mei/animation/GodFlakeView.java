/*
 * Draws rotating sprites that fall down a custom View. A ValueAnimator with infinite repeat only
 * serves as a frame tick. Each update measures real elapsed time, moves every GodFlake, sends
 * those that leave the view back to their start point, and calls invalidate so onDraw paints them.
 * setDroid and init must run before the view is sized, because onSizeChanged builds 16 flakes from
 * the bitmap and starts the animator.
 */
package os.xiehou360.im.mei.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

import os.xiehou360.im.mei.utils.Commtool;

public class GodFlakeView extends View {
	private Context context;
	private int basicHeight;
	private int extralHeight;
	long startTime;
	long prevTime;
	int numFlakes = 0;
	ArrayList<GodFlake> flakes = new ArrayList<GodFlake>();
	Bitmap droid;
	Paint textPaint;
	ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	Camera mCamera;
	int frames = 0;
	float fps = 0;
	Matrix m = new Matrix();
	String fpsString = "";
	String numFlakesString = "";

	public GodFlakeView(Context context) {
		super(context);
		initHeight(context);
		this.context = context;
		mCamera = new Camera();
	}

	public GodFlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeight(context);
		this.context = context;
		mCamera = new Camera();
	}

	public GodFlakeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeight(context);
		this.context = context;
		mCamera = new Camera();
	}

	private void initHeight(Context context) {
		// Flake widths in pixels: the smallest is basicHeight, and up to extralHeight more is
		// added at random.
		basicHeight = Commtool.dip2px(context, 15);
		extralHeight = Commtool.dip2px(context, 20);
	}

	public Bitmap getDroid() {
		return droid;
	}

	public void setDroid(Bitmap droid) {
		this.droid = droid;
	}

	public void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Wall-clock time is used instead of the animator's value, so speed does not
				// depend on frame rate; at speed 600 and a 16 ms gap, a flake falls 9.6 px.
				long nowTime = System.currentTimeMillis();
				float secs = (float) (nowTime - prevTime) / 1000f;
				prevTime = nowTime;
				// Refills the list after clear() has emptied it.
				if (flakes.size() == 0) {
					addFlakes(16);
				}

				for (int i = 0; i < flakes.size(); ++i) {
					GodFlake flake = flakes.get(i);
					flake.y += (flake.speed * secs);
					if(flake.toLeft==0){
						// toLeft 0 drifts left and 2 drifts right at half the fall speed; 1 falls
						// straight down.
						flake.x -= (flake.speed * secs) / 2;
					}else if(flake.toLeft==2){  
						flake.x += (flake.speed * secs) / 2;
					}

					// Once a flake is below the bottom or more than its width off either side, it
					// goes back to where it was created and gets a new direction.
					if (flake.y > getHeight()||flake.x<-flake.width||flake.x>getWidth()+flake.width) {
						flake.y=flake.org_y;
						flake.x=flake.org_x;
						flake.reset(flake);
					}

					flake.rotation = flake.rotation + (flake.rotationSpeed * secs);
				}
				invalidate();
			}

		});
		// The 3000 ms only sets the repeat cycle; no animated value is read.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);
	}

	int getNumFlakes() {
		return numFlakes;
	}

	private void setNumFlakes(int quantity) {
		numFlakes = quantity;
		numFlakesString = "numFlakes: " + numFlakes;
	}

	void addFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			GodFlake flake=new GodFlake();
			// Placement uses the current view width, which is why onSizeChanged rebuilds the list;
			// the last argument shifts every start y down by 170 dp in pixels.
			flakes.add(flake.createFlake(getWidth(),droid,basicHeight,extralHeight,Commtool.dip2px(context, 170)));
		}
		setNumFlakes(numFlakes + quantity);
	}

	void subtractFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			// Removes from the tail; numFlakes must match the list size, or the index is out of
			// range.
			int index = numFlakes - i - 1;
			flakes.remove(index);
		}
		setNumFlakes(numFlakes - quantity);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Flakes are rebuilt for the new width, and prevTime is reset before start so the first
		// update does not see a long gap and jump every flake.
		flakes.clear();
		numFlakes = 0;
		addFlakes(16);
		animator.cancel();
		startTime = System.currentTimeMillis();
		prevTime = startTime;
		frames = 0;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < flakes.size(); ++i) {
			GodFlake flake = flakes.get(i);
			// Moves the bitmap's centre to the origin, rotates it, then moves it back plus the
			// flake position, so each sprite turns about its own centre with its unrotated
			// top-left at (x, y).
			m.setTranslate(-flake.width / 2, -flake.height / 2);
			m.postRotate(flake.rotation);
			m.postTranslate(flake.width / 2 + flake.x, flake.height / 2
					+ flake.y);
			canvas.drawBitmap(flake.bitmap, m, null);
		}
		frames++;
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - startTime;
		// Recomputed about once a second, e.g. 70 frames over 1.2 s gives 58.3 fps.
		if (deltaTime > 1000) {
			float secs = (float) deltaTime / 1000f;
			fps = (float) frames / secs;
			fpsString = "fps: " + fps;
			startTime = nowTime;
			frames = 0;
		}
	}

	/**
	 * Only empties the list; the next animator update adds 16 new flakes.
	 */
	public void clear() {
		flakes.clear();
	}

	public void pause() {
		animator.cancel();
	}

	public void resume() {
		animator.start();
	}

}
