/*
 * A text view styled in code as a small white-on-pink centred label with rounded corners, whose
 * text is set through setContent.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆角底色的小标签（如日记的标签文字）。
 */
public class TagTimeView extends TextView {

	public TagTimeView(Context context) {
		super(context);
		init();
	}

	public TagTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Sizes are given in dp and scaled by density; at density 2 the corner radius is 20 px and
		// the padding is 12 px at the sides and 4 px at top and bottom.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xffff7a9a);
		background.setCornerRadius(10 * density);
		setBackground(background);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
	}

	public void setContent(String tag) {
		setText(tag);
	}
}
