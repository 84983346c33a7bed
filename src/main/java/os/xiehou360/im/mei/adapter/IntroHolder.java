/*
 * Holds a single cached ImageView reference for a row view.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.ImageView;

class IntroHolder {
	ImageView ivWealHead;
}
