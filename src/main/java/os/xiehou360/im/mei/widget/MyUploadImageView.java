package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cn.nortenex.andengine.model.MutilMediaType;

/**
 * 私聊里发送中的图片：预览、蒙板、进度，上传类型为 sendPic（其余同群聊的 MyUploadImageViewChatGroup）
 */
public class MyUploadImageView extends MyUploadImageViewChatGroup {

	public MyUploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		uploadType = MutilMediaType.sendPic;
	}
}
