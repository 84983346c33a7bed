/*
 * Hides the clear icon on the family name field when the introduction field is touched.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点到家族介绍时收起家族名的删除图标；触摸照常交给输入框。
 */
class FamilyAboutTouchListener implements View.OnTouchListener {

	private final FamilyCreatBeginActivity host;

	FamilyAboutTouchListener(FamilyCreatBeginActivity host) {
		this.host = host;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		host.familyNameEt.setEditTextDrawableGone();
		// Returning false lets the introduction field still take focus and place the cursor.
		return false;
	}
}
