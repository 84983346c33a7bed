/*
 * Shows a level row: a level label, a bar filling a FrameLayout with the value text centred over
 * it, and the next-level label. setContent and setContent2 set the labels, then share setProgress
 * for the bar and the value text.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等级进度：左边"Lv.当前等级"，右边"Lv.下一等级"，中间的条按当前值/升级值填充并显示"当前/升级值"；
 * setContent2用于没有下一等级时，只显示当前值/满值。
 */
public class MyProgressViewNew extends LinearLayout {

	private TextView levelText;
	private TextView nextLevelText;
	private ProgressBar progressBar;
	private TextView valueText;

	public MyProgressViewNew(Context context) {
		super(context);
		init(context);
	}

	public MyProgressViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int margin = (int) (6 * context.getResources().getDisplayMetrics().density);
		levelText = new TextView(context);
		addView(levelText);
		FrameLayout barLayout = new FrameLayout(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		barLayout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		barLayout.addView(valueText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Zero width with weight 1 gives the bar all the space the two labels leave, less 6dp on
		// each side.
		LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		barParams.leftMargin = margin;
		barParams.rightMargin = margin;
		addView(barLayout, barParams);
		nextLevelText = new TextView(context);
		addView(nextLevelText);
	}

	public void setContent(int level, int nextLevel, int current, int next, int progressDrawable) {
		levelText.setText("Lv." + level);
		nextLevelText.setText("Lv." + nextLevel);
		nextLevelText.setVisibility(VISIBLE);
		setProgress(current, next, progressDrawable);
	}

	public void setContent2(int current, int max, int progressDrawable) {
		// The level label is emptied but stays in the layout, while the next-level label is
		// removed from it.
		levelText.setText("");
		nextLevelText.setVisibility(GONE);
		setProgress(current, max, progressDrawable);
	}

	private void setProgress(int current, int max, int progressDrawable) {
		progressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
		// Max is kept at least 1 and progress clamped to 0..max, while the text shows the raw
		// numbers: 150 of 100 fills the bar and reads 150/100, and a max of 0 leaves the bar
		// empty.
		progressBar.setMax(Math.max(1, max));
		progressBar.setProgress(Math.max(0, Math.min(current, max)));
		valueText.setText(current + "/" + max);
	}
}
