package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 说说正文的 TextView：其中的话题、频道等链接可点，点在链接以外的地方时触摸照常交给外层（列表项点击）。
 */
public class TalkTextView extends TextView {

	public TalkTextView(Context context) {
		super(context);
	}

	public TalkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getMovementMethod() instanceof LocalLinkMovementMethod && getText() instanceof Spannable) {
			return getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
		}
		return super.onTouchEvent(event);
	}

	/** 只处理落在 ClickableSpan 上的点击，其余触摸不消费 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				if (layout == null) {
					return false;
				}
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					return true;
				}
				Selection.removeSelection(buffer);
			}
			return false;
		}
	}
}
