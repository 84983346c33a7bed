/*
 * A HorizontalScrollView that adds nothing to the platform behaviour beyond the constructor used
 * by layout inflation, plus a nested callback interface that takes a screen index.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向逐屏滚动的图片栏；滚到第几屏由ScrollToScreenCallback告诉页码控件(PageControlView)。
 */
public class ImageScrollView extends HorizontalScrollView {

	public interface ScrollToScreenCallback {
		void callback(int currentIndex);
	}

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
