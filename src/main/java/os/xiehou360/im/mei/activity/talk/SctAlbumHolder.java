package os.xiehou360.im.mei.activity.talk;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 从相册选择的Adapter的ViewHolder
 *
 */
class SctAlbumHolder {

	/**相册预览图**/
	ImageView album;
	/** 相册名 **/
	TextView albumName;
	/** 相册图片数量 **/
	TextView albumCount;

	/** 是否已选该相册**/
	ImageView selected;
	
	/**对相册预览图进行设置layoutParams**/
	FrameLayout flImg;
}
