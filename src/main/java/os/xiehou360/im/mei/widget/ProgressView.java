package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal bar of value out of max, set again with reSetView(max, value). */
public class ProgressView extends ProgressBar {

	public ProgressView(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void reSetView(int max, int value) {
		setMax(max);
		setProgress(Math.min(value, max));
	}
}
