package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天里上传/显示图片的控件（单聊、频道私聊的行里）：与群聊的同一控件做的事一样。
 */
public class MyUploadImageView extends MyUploadImageViewChatGroup {

	public MyUploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
