/*
 * Holds a context so a registration step number can be sent through a new RegistNoticeRequest on
 * each call.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Context;

import com.cn.nortenex.andengine.entity.RegistNoticeRequest;

public class RegistNoticeHelper {
	private Context mContext;
	public static final int STEP_PERFECTINFO = 48; // 完善资料

	public RegistNoticeHelper(Context context) {
		mContext = context;
	}

	public void sendData(int step) {
		RegistNoticeRequest request = new RegistNoticeRequest(mContext);
		request.requestSendNotice(step);
	}
}
