/*
 * A text view that claims only touches landing on a clickable span and fires that span on release;
 * every other touch returns false so it passes on to the parent.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含链接的TextView：只有点在链接上时才消费触摸，其余触摸交给父控件（如列表项的点击）。
 */
public class TextViewFixTouchConsume extends TextView {

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		// Plain text, or a view not yet laid out, has no spans to hit, so the touch is left to the
		// parent.
		if (!(text instanceof Spannable) || layout == null) {
			return false;
		}
		// Converts the touch into layout coordinates, e.g. x 50 with 10 px of left padding and no
		// scroll becomes 40.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		// Returning true on the down event keeps the rest of the gesture here, so the up event
		// arrives and clicks the first span found.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			links[0].onClick(this);
		}
		return true;
	}
}
