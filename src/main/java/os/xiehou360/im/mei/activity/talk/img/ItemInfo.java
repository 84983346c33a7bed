/*
 * Pairs an arbitrary object with an ImageView in two public fields.
 */
package os.xiehou360.im.mei.activity.talk.img;

import android.widget.ImageView;

public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;
}
