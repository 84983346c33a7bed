package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A level bar: the filled part is current / next of the width, on the drawable given; the text
 * shows the level, the next level and current/next.
 */
public class MyProgressViewNew extends FrameLayout {

	private TextView fill;
	private TextView text;
	private float ratio;

	public MyProgressViewNew(Context context) {
		this(context, null);
	}

	public MyProgressViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		fill = new TextView(context);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(fill, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int level, int nextLevel, int current, int next, int drawable) {
		text.setText("Lv" + level + "  " + current + "/" + next + "  Lv" + nextLevel);
		setFill(current, next, drawable);
	}

	public void setContent2(int current, int next, int drawable) {
		text.setText(current + "/" + next);
		setFill(current, next, drawable);
	}

	private void setFill(int current, int next, int drawable) {
		fill.setBackgroundResource(drawable);
		ratio = next <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) current / next));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fill.layout(0, 0, (int) ((right - left) * ratio), bottom - top);
	}
}
