package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 弹幕：每条广播（发送者：内容）从右向左飘过屏幕，几条轮流占用几行
 */
public class DanmakuView extends FrameLayout {
	private static final int LINES = 3;
	private static final long DURATION = 6000L;

	private int screenWidth;
	private boolean init;
	private boolean running;
	private int nextLine;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isInit() {
		return init;
	}

	public void init(int screenWidth) {
		this.screenWidth = screenWidth;
		init = true;
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void start(int screenWidth) {
		init(screenWidth);
	}

	/** 停下并清掉正在飘的弹幕 */
	public void stop() {
		running = false;
		clear();
	}

	public void clear() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
		removeAllViews();
	}

	public void add(FriendDinamic broadcast) {
		addItem(broadcast);
	}

	public void addItem(FriendDinamicInfo info) {
		if (info == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (Commtool.stringValid(info.getName())) {
			text.append(info.getName()).append("\uff1a");
		}
		if (info.getBody() != null) {
			text.append(info.getBody());
		}
		final TextView item = new TextView(getContext());
		item.setText(text.toString());
		item.setTextColor(Color.WHITE);
		item.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		item.setSingleLine(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = nextLine * Commtool.dip2px(getContext(), 30);
		nextLine = (nextLine + 1) % LINES;
		addView(item, params);
		int width = screenWidth > 0 ? screenWidth : getResources().getDisplayMetrics().widthPixels;
		item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		TranslateAnimation animation = new TranslateAnimation(width, -item.getMeasuredWidth(), 0, 0);
		animation.setDuration(DURATION);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						removeView(item);
					}
				});
			}
		});
		item.startAnimation(animation);
	}
}
