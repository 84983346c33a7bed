package os.xiehou360.im.mei.animation;

import android.content.Context;
import android.util.AttributeSet;

/** The falling effect over a profile: GodFlakeView's flakes, drawn from the bitmap given. */
public class FlakeView extends GodFlakeView {

	public FlakeView(Context context) {
		super(context);
	}

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
