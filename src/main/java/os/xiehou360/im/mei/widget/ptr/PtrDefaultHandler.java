package os.xiehou360.im.mei.widget.ptr;

import android.view.View;

/**
 * 默认的能否下拉判断：内容不能再向上滚动（已在顶部）时可以下拉。
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	public static boolean canChildScrollUp(View view) {
		return view.canScrollVertically(-1);
	}

	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !canChildScrollUp(content);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
