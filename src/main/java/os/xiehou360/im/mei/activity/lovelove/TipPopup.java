/*
 * Builds a wrap-content popup whose content is a padded TextView holding the given text, on a
 * translucent black background; the type argument is accepted but never read.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 一句提示的小气泡（点外面消失）；type 只区分样式，这里都用同一种 */
class TipPopup extends PopupWindow {

	TipPopup(Activity activity, int type, String text) {
		super(activity);
		TextView view = new TextView(activity);
		view.setText(text);
		// 8 dp of padding; at density 3.0 that is 24 pixels on each side.
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
