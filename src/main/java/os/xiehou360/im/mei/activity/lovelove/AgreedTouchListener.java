/*
 * Passes only the image view to OrgFaceTouch, which supplies all of the touch handling.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.widget.ImageView;

/** 按住题图看原图：出题人同意了我看原图（状态 4） */
class AgreedTouchListener extends OrgFaceTouch {

	AgreedTouchListener(LoveLoveDetailInfoNewModeActivity activity, ImageView orgFace) {
		super(orgFace);
	}
}
