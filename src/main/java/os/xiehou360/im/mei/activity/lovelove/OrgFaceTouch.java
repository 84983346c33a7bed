/*
 * Shows the hidden original image only while the finger is down. Cancel is treated like lift, so
 * the image does not stay shown when the gesture is taken away.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** 按住题图时显示原图（贴纸下面的脸），松开又盖上；答对、被同意看或自己的题才可以看 */
class OrgFaceTouch implements View.OnTouchListener {
	private final ImageView orgFace;

	OrgFaceTouch(ImageView orgFace) {
		this.orgFace = orgFace;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			orgFace.setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			orgFace.setVisibility(View.GONE);
			return true;
		}
		return true;
	}
}
