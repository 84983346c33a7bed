package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The charm rank's picture banner: a ScrollImage. */
public class ScrollImage_1 extends ScrollImage {

	public ScrollImage_1(Context context) {
		super(context);
	}

	public ScrollImage_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
