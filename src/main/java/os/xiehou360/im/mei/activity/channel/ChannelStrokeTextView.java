/*
 * Draws an outlined label by tracing each text line with a stroke paint and then letting TextView
 * draw the filled text on top.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字（礼物数量）：先用深色描出文字轮廓，再画文字本身。
 */
public class ChannelStrokeTextView extends TextView {

	private TextPaint strokePaint = new TextPaint();

	public ChannelStrokeTextView(Context context) {
		super(context);
	}

	public ChannelStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			// Copying the view's paint keeps the typeface and size, so the outline matches the
			// glyphs. Only the style, width and colour are changed.
			strokePaint.set(getPaint());
			strokePaint.setStyle(Paint.Style.STROKE);
			// The stroke scales with the text size, so 32px text gets a 4px outline.
			strokePaint.setStrokeWidth(getTextSize() / 8);
			strokePaint.setColor(0xff7a2a00);
			CharSequence text = layout.getText();
			for (int i = 0; i < layout.getLineCount(); i++) {
				// Each line is placed where TextView would draw it: the left compound padding plus
				// the line's left edge, and the top padding plus the line's baseline.
				canvas.drawText(text, layout.getLineStart(i), layout.getLineEnd(i),
						getCompoundPaddingLeft() + layout.getLineLeft(i),
						getExtendedPaddingTop() + layout.getLineBaseline(i), strokePaint);
			}
		}
		// This call must come last so the fill covers the inner half of the stroke. If the layout
		// is still null, only the plain text is drawn.
		super.onDraw(canvas);
	}
}
