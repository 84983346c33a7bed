package os.xiehou360.im.mei.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局文件里使用的下拉刷新容器，头部由调用者setHeaderView给出。
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context) {
		super(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
