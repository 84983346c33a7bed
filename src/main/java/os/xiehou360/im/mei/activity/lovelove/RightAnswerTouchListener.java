/*
 * Reuses OrgFaceTouch's press-to-reveal behaviour unchanged for the original image view.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.widget.ImageView;

/** 按住题图看原图：答对了（状态 1） */
class RightAnswerTouchListener extends OrgFaceTouch {

	RightAnswerTouchListener(LoveLoveDetailInfoNewModeActivity activity, ImageView orgFace) {
		super(orgFace);
	}
}
