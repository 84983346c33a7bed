package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The tag of a diary entry, shown as text. */
public class TagTimeView extends TextView {

	public TagTimeView(Context context) {
		super(context);
	}

	public TagTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(String tag) {
		setText(tag == null ? "" : tag);
	}
}
