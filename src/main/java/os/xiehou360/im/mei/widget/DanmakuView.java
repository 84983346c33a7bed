/*
 * Shows chat lines floating across the view. Each entry becomes a single-line white TextView with
 * a black shadow, placed in one of LINES rows chosen at random. It is animated from the right edge
 * to just past the left edge and removed when its animation ends. clear cancels every animation
 * still running before it removes the children.
 */
package os.xiehou360.im.mei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.Random;

import os.xiehou360.im.mei.domain.live.LiveChatInfo;

/**
 * 弹幕（广场和直播间）：每条从右边进入、在随机的一行上向左飘过屏幕，飘出后移除。
 * init/start 记下屏幕宽度；stop/clear 停掉并清空正在飘的。
 */
public class DanmakuView extends RelativeLayout {

	/**
	 * Rows are 28dp apart, so items sit at top offsets of 0, 28, 56 or 84 dp.
	 */
	private static final int LINES = 4;
	private static final int DURATION = 6000;

	private boolean init;
	private boolean running;
	private int screenWidth;
	private Random random = new Random();

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isInit() {
		return init;
	}

	public boolean isRunning() {
		return running;
	}

	public void init(int screenWidth) {
		this.screenWidth = screenWidth;
		init = true;
		running = true;
	}

	public void init(Activity activity, int screenWidth) {
		init(screenWidth);
	}

	public void start(int screenWidth) {
		init(screenWidth);
	}

	public void stop() {
		clear();
	}

	/** Stops and removes the items in flight. */
	public void clear() {
		running = false;
		for (int i = 0; i < getChildCount(); i++) {
			// The listener is detached before cancel, because a cancelled animator still reports
			// onAnimationEnd, which would call removeView while this loop walks the children.
			getChildAt(i).animate().setListener(null).cancel();
		}
		removeAllViews();
	}

	public void addItem(LiveChatInfo info) {
		// A null name drops the "name：" prefix and a null body becomes empty, so only the parts
		// that are present are shown.
		show((info.getName() == null ? "" : info.getName() + "：") + (info.getBody() == null ? "" : info.getBody()));
	}

	public void addItem(FriendDinamicInfo info) {
		show((info.getName() == null ? "" : info.getName() + "：") + (info.getBody() == null ? "" : info.getBody()));
	}

	public void add(FriendDinamic info) {
		show((info.getTargetName() == null ? "" : info.getTargetName() + "：") + (info.getExtra() == null ? "" : info.getExtra()));
	}

	private void show(String text) {
		final TextView textView = new TextView(getContext());
		// The text goes through Html.fromHtml, so tags in names or bodies render as markup.
		textView.setText(Html.fromHtml(text));
		textView.setTextColor(0xffffffff);
		textView.setShadowLayer(2, 1, 1, 0xff000000);
		textView.setSingleLine(true);
		int lineHeight = (int) (28 * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = random.nextInt(LINES) * lineHeight;
		addView(textView, params);
		// Falls back to the display width when init was never called and screenWidth is still 0.
		int width = screenWidth > 0 ? screenWidth : getResources().getDisplayMetrics().widthPixels;
		textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		textView.setTranslationX(width);
		// Moves from x = width to x = -measured width, so the whole text leaves the screen; a
		// 300px text on a 1080px screen travels 1380px in 6 s.
		textView.animate().translationX(-textView.getMeasuredWidth()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(textView);
					}
				}).start();
	}
}
