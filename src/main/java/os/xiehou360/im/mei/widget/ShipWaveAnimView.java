package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.GiftShowEnd;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 游轮礼物动画（大礼物类型 6）：礼物图和"谁送给谁"驶过屏幕，播完回调 GiftShowEnd.showEnd(6)。
 * 视图建好一次后反复使用（isBitmapInit / initBitmap）。
 */
public class ShipWaveAnimView extends RelativeLayout {
	private static final long DURATION = 5000L;

	private LinearLayout shipLayout;
	private ImageView shipImg;
	private TextView tipText;
	private boolean bitmapInit;
	private GiftShowEnd impl;

	public ShipWaveAnimView(Context context) {
		super(context);
	}

	public boolean isBitmapInit() {
		return bitmapInit;
	}

	public void initBitmap() {
		Context context = getContext();
		shipLayout = new LinearLayout(context);
		shipLayout.setOrientation(LinearLayout.VERTICAL);
		shipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int size = Commtool.dip2px(context, 120);
		shipImg = new ImageView(context);
		shipLayout.addView(shipImg, new LinearLayout.LayoutParams(size, size));
		tipText = new TextView(context);
		tipText.setTextColor(Color.WHITE);
		tipText.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		shipLayout.addView(tipText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(shipLayout, params);
		bitmapInit = true;
	}

	public void setImpl(GiftShowEnd impl) {
		this.impl = impl;
	}

	public void setGiftContent(FriendDinamicInfo info) {
		setVisibility(View.VISIBLE);
		Glide.with(getContext()).load(info.getGiftIcon()).placeholder(R.drawable.img_default).into(shipImg);
		tipText.setText((info.getFromName() == null ? "" : info.getFromName()) + " \u9001\u7ed9 "
				+ (info.getToName() == null ? "" : info.getToName()) + " "
				+ (info.getGiftName() == null ? "" : info.getGiftName()));
		int width = getResources().getDisplayMetrics().widthPixels;
		TranslateAnimation animation = new TranslateAnimation(width, -width, 0, 0);
		animation.setDuration(DURATION);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
				if (impl != null) {
					impl.showEnd(6);
				}
			}
		});
		shipLayout.startAnimation(animation);
	}
}
