/*
 * Draws a looping drift of star bitmaps across the view, moving down and to the left. Four bitmaps
 * are loaded into weak references. onSizeChanged resets the list to seven flakes and starts a
 * ValueAnimator, whose listener from init() moves each flake by speed times elapsed seconds, wraps
 * it from the bottom back to the top, drops flakes past the left edge, tops the list back up to
 * seven and redraws. If init() is never called, the animator still runs but nothing moves. pause()
 * stops the animation and releases the bitmaps; resume() reloads them and starts again.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

//类似雪花飘落特效的view
public class ChannelFlakeView extends View {
	Paint textPaint;

	/**
	 * Running total kept by addFlakes and subtractFlakes; onSizeChanged resets it to 0.
	 */
	int numFlakes = 0;

	ArrayList<ChannelFlake> flakes = new ArrayList<ChannelFlake>();

	/**
	 * Only its timing pulses are used; the 0–1 value is never read.
	 */
	ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

	int frames = 0;
	float fps = 0.0f;
	Matrix m = new Matrix();
	long startTime;
	long prevTime;
	String fpsString = "";
	String numFlakesString = "";

	/**
	 * Weak references, so a bitmap can be collected; addFlakes adds nothing in a call where the
	 * chosen one is gone.
	 */
	List<WeakReference<Bitmap>> bitmaps = new ArrayList<WeakReference<Bitmap>>();

	private Random mRandom;

	/**
	 * Set in addFlakes from the chosen bitmap's width, while extralHeight takes its height.
	 */
	private int basicHeight;

	private int extralHeight;

	private Context context;

	public ChannelFlakeView(Context context) {
		super(context);
		this.context = context;
		initBitmaps();
	}

	public ChannelFlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBitmaps();
	}

	public ChannelFlakeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBitmaps();
	}

	private void initBitmaps() {
		mRandom = new Random();
		bitmaps.add(new WeakReference<Bitmap>(Commtool.getSrcImage(context,
				R.drawable.img_star_blue)));
		bitmaps.add(new WeakReference<Bitmap>(Commtool.getSrcImage(context,
				R.drawable.img_start_yellow_long)));
		bitmaps.add(new WeakReference<Bitmap>(Commtool.getSrcImage(context,
				R.drawable.img_star_yellow)));
		bitmaps.add(new WeakReference<Bitmap>(Commtool.getSrcImage(context,
				R.drawable.img_star_bule_long)));
	}

	private boolean init = false;

	public boolean isInit() {
		return init;
	}

	public void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(24.0f);
		init = true;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long nowTime = System.currentTimeMillis();
				// Seconds since the last pulse. For example, 16 ms gives 0.016, so a flake with
				// speed 200 moves 3.2 px down and 3.2 px left.
				float secs = (float) (nowTime - prevTime) / 1000f;
				prevTime = nowTime;
				// 保持 7 个飘落物
				if (flakes.size() != 7) {
					addFlakes(7 - flakes.size());
				}
				for (int i = 0; i < flakes.size(); ++i) {
					ChannelFlake flake = flakes.get(i);
					flake.y += (flake.speed * secs);
					flake.x -= (flake.speed * secs);

					// Restarts just above the top edge, fully hidden.
					if (flake.y > getHeight()) {
						flake.y = 0 - flake.height;
					}

					// 移出左边界后移除
					if (flake.x < -flake.width) {
						flakes.remove(i);
					}

				}
				invalidate();
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(5000);
	}

	int getNumFlakes() {
		return numFlakes;
	}

	private void setNumFlakes(int quantity) {
		numFlakes = quantity;
		numFlakesString = "numFlakes: " + numFlakes;
	}

	void addFlakes(int quantity) {
		if (bitmaps.isEmpty()) {
			return;
		}
		// One bitmap is picked per call, so every flake in a batch shares it; the seven from
		// onSizeChanged are all the same picture.
		int pos = mRandom.nextInt(bitmaps.size());
		Bitmap bp = bitmaps.get(pos).get();
		if (bp != null) {
			basicHeight = bp.getWidth();
			extralHeight = bp.getHeight();
			for (int i = 0; i < quantity; ++i) {
				ChannelFlake flake = new ChannelFlake();
				flakes.add(flake.createFlake(getWidth(), bp, basicHeight,
						extralHeight));
			}
			setNumFlakes(numFlakes + quantity);
		}
	}

	void subtractFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			int index = numFlakes - i - 1;
			flakes.remove(index);
		}
		setNumFlakes(numFlakes - quantity);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The old flakes were placed for the old width, so they are replaced with seven new ones.
		flakes.clear();
		numFlakes = 0;

		addFlakes(7);
		// Cancelling first makes a second size change restart the timing instead of stacking runs.
		animator.cancel();
		// Start animating the flakes. The animator generates timing pulse
		// with
		// which we update the flakes' data (position, rotation, etc).
		startTime = System.currentTimeMillis();
		prevTime = startTime;
		frames = 0;
		animator.start();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < flakes.size(); i++) {
			ChannelFlake flake = flakes.get(i);
			// Moving the centre to the origin, rotating, then moving back plus x,y spins each
			// flake about its own centre.
			m.setTranslate(-flake.width / 2, -flake.height / 2);
			m.postRotate(flake.rotation);
			m.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
			 canvas.drawBitmap(flake.bitmap, m, null);
		}
		
		// Updated about once a second; for example, 75 frames over 1.25 s gives 60 fps.
		frames++;
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - startTime;
		if (deltaTime > 1000) {
			float secs = (float) deltaTime / 1000f;
			fps = (float) frames / secs;
			fpsString = "fps: " + fps;
			startTime = nowTime;
			frames = 0;
		}

	}

	/**
	 * 释放图片资源
	 */
	public void clear() {
		flakes.clear();

		// Once the bitmaps are cleared, addFlakes returns at once until resume() reloads them.
		bitmaps.clear();
		// Asks for a collection so the released bitmaps can be freed.
		System.gc();
	}

	public void pause() {
		// Stops the updates before the flakes and bitmaps they use are cleared.
		animator.cancel();
		clear();
	}

	public void resume() {
		// Reloads only when pause() or clear() emptied the list.
		if (bitmaps.isEmpty()) {
			initBitmaps();
		}
		animator.start();
	}

}
