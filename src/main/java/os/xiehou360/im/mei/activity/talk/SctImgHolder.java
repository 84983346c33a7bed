package os.xiehou360.im.mei.activity.talk;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/***
 * 从相册选择  Adapter的ViewHolder
 *
 */
class SctImgHolder {

	/**图片**/
	ImageView ivImg;
	/**图片选择钩钩**/
	ImageView select;
	
	/**图片顶层容器**/
	FrameLayout fLayout;
	/**图片容器**/
	RelativeLayout rLayout;
	/**图片填充容器**/
	LinearLayout lLayout;
}
