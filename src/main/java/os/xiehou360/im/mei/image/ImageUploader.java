/*
 * Renames ImageSelector's two setters and adds nothing else. Options must be set before the first
 * pick, because the picker copies them when it is created.
 */
package os.xiehou360.im.mei.image;

import android.app.Activity;

import com.cn.nortenex.andengine.model.MutilMediaType;

/**
 * 加标签图片的上传：即 ImageSelector，setOptions(压缩, 随机文件名) 同 setFlags，setEnabled(上传) 同 setFlag。
 */
public class ImageUploader extends ImageSelector {

	public ImageUploader(Activity activity, MutilMediaType type) {
		super(activity, type);
	}

	public void setOptions(boolean compress, boolean random) {
		setFlags(compress, random);
	}

	public void setEnabled(boolean enabled) {
		setFlag(enabled);
	}
}
