/*
 * Left-side variant of the tag label: inflates its own layout into itself and wires the text,
 * point and pulse image views. It then starts an endlessly repeating pulse animation on the point.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class TagViewLeft extends TagView {

	public TagViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);// 得到LayoutInflater实例
		inflater.inflate(R.layout.view_talk_tag_left, this);// 绑定布局

		textView = (TextView) findViewById(R.id.union_text);// 绑定textView
		// 178 of 255 makes the label background about 70 percent opaque.
		textView.getBackground().setAlpha(178);
		textView.setVisibility(View.VISIBLE);// 设置显示
		pointView = (ImageView) findViewById(R.id.union_point);
		pulseView = (ImageView) findViewById(R.id.union_point1);

		PulseAnimation animation = new PulseAnimation(1, 0.1f, 0.1f, 1.0f);// 设置动画
		animation.setDuration(900);
		animation.setFillAfter(true);
		// INFINITE repeats the pulse without end. setFillAfter keeps the last frame if the animation is
		// stopped.
		animation.setRepeatCount(Animation.INFINITE);
		pointView.startAnimation(animation);
		// Runs while tagData is still null, so it only sets the active flag; the text arrives
		// later through setData.
		bindData();// 更新数据
	}

}
