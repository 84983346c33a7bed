package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The square's bottom bar under the name BroadcastRecordVoiceView uses: the same view as SquareBottomView2. */
public class SquareBottomView extends SquareBottomView2 {

	public SquareBottomView(Context context) {
		super(context);
	}

	public SquareBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
