/*
 * Right-side variant of the tag label, built from its own layout with the same parts and pulse as
 * the left variant. It adds setTxt, which moves a leading bracketed token to the end of the text
 * before showing it.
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

public class TagViewRight extends TagView {

	public TagViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_talk_tag_right, this);
		textView = (TextView) findViewById(R.id.union_text);
		textView.getBackground().setAlpha(178);
		textView.setVisibility(View.VISIBLE);
		pointView = (ImageView) findViewById(R.id.union_point);
		pulseView = (ImageView) findViewById(R.id.union_point1);

		// Only the point view is animated; pulseView is looked up but not started here.
		PulseAnimation animation = new PulseAnimation(1, 0.1f, 0.1f, 1.0f);
		animation.setDuration(900);
		animation.setFillAfter(true);
		animation.setRepeatCount(Animation.INFINITE);

		pointView.startAnimation(animation);
		bindData();
	}

	public void setTxt(String txt) {
		// Example: "[ab] hello" starts with "[", contains "]" and is longer than 5. The first four
		// characters "[ab]" become the trailing token, and the text from index 5, trimmed, comes
		// first, giving "hello [ab]". Text that fails any test is shown unchanged.
		if (txt.startsWith("[") && txt.contains("]") && txt.length() > 5) {
			String emoji = txt.substring(0, 4);
			String msg = txt.substring(5).trim();
			setTextRight(msg + " " + emoji);
		} else {
			setTextRight(txt);
		}
	}

}
