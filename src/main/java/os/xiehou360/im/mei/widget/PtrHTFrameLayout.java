/*
 * Makes PtrFrameLayout usable under this name with its one-, two- and three-argument constructors;
 * the two-argument one is what layout inflation calls.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

import os.xiehou360.im.mei.widget.ptr.PtrFrameLayout;

/**
 * 布局文件里使用的下拉刷新容器，头部由调用者setHeaderView给出。
 */
public class PtrHTFrameLayout extends PtrFrameLayout {

	public PtrHTFrameLayout(Context context) {
		super(context);
	}

	public PtrHTFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
