/*
 * Passes only the image view to OrgFaceTouch, which handles the touch itself.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.widget.ImageView;

/** 按住题图看原图：自己的题 */
class AnswerImageTouchListener extends OrgFaceTouch {

	AnswerImageTouchListener(LoveLoveDetailInfoNewModeActivity activity, ImageView orgFace) {
		super(orgFace);
	}
}
