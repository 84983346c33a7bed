/*
 * Gifts go into a first-in-first-out queue, and showNext starts a row only while fewer than two
 * rows are attached. Each row is removed after its fade, and that removal calls showNext again,
 * which drains the queue one row at a time. Pending fades run through the view's Handler and the
 * slides and fades through view animators.
 */
package os.imlianlian.live.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.LinkedList;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 直播间的小礼物动画：每个礼物一行（头像、"名字 送出 礼物"、礼物图、"x数量"），从左边滑入，停留后淡出移除；
 * 同时最多两行，其余按到达顺序排队。
 */
public class GiftAnimationVeiw extends LinearLayout {

	/**
	 * Rows counted are the attached children, so a fading row still holds its slot until removed.
	 */
	private static final int MAX_ROWS = 2;
	/**
	 * Time a row stays before fading; with three gifts at once, the third starts 3300 ms later,
	 * after the first row's 300 ms fade ends.
	 */
	private static final int SHOW_TIME = 3000;

	private boolean init;
	private int screenWidth;
	private LinkedList<LiveChatInfo> queue = new LinkedList<LiveChatInfo>();
	private Handler handler = new Handler();

	public GiftAnimationVeiw(Context context) {
		super(context);
	}

	public GiftAnimationVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isInit() {
		return init;
	}

	public void init(int screenWidth) {
		// 0 here makes each row start from the display width instead.
		this.screenWidth = screenWidth;
		setOrientation(VERTICAL);
		init = true;
	}

	public void showGiftAnimation(LiveChatInfo liveChatInfo) {
		queue.add(liveChatInfo);
		showNext();
	}

	private void showNext() {
		if (queue.isEmpty() || getChildCount() >= MAX_ROWS) {
			return;
		}
		LiveChatInfo info = queue.removeFirst();
		final LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		int size = Commtool.dip2px(getContext(), 40);
		ImageView head_img = new ImageView(getContext());
		Glide.with(XiehouApplication.getInstance()).load(info.getHead()).placeholder(R.drawable.commhead_round).into(head_img);
		row.addView(head_img, new LayoutParams(size, size));
		TextView text_tv = new TextView(getContext());
		text_tv.setTextColor(0xffffffff);
		text_tv.setText((info.getName() == null ? "" : info.getName()) + " 送出 " + (info.getGiftName() == null ? "" : info.getGiftName()));
		row.addView(text_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView gift_img = new ImageView(getContext());
		Glide.with(XiehouApplication.getInstance()).load(info.getGiftIcon()).into(gift_img);
		row.addView(gift_img, new LayoutParams(size, size));
		TextView num_tv = new TextView(getContext());
		num_tv.setTextColor(0xffffd700);
		// A count of 0 or less still shows x1.
		num_tv.setText("x" + Math.max(1, info.getGiftNum()));
		row.addView(num_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts one screen width off the left edge and slides to 0 in 300 ms.
		row.setTranslationX(-(screenWidth > 0 ? screenWidth : getResources().getDisplayMetrics().widthPixels));
		row.animate().translationX(0).setDuration(300).start();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				row.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(row);
						showNext();
					}
				}).start();
			}
		}, SHOW_TIME);
	}

	/** Also drops the queue and the rows shown. */
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		// Drops every fade not yet started, together with the showNext it would trigger.
		handler.removeCallbacksAndMessages(null);
		queue.clear();
		for (int i = 0; i < getChildCount(); i++) {
			// Stops slides and fades already running on the shown rows before they are detached.
			getChildAt(i).animate().cancel();
		}
		removeAllViews();
	}
}
