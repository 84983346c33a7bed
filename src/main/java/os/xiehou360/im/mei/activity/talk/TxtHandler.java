package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import os.xiehou360.im.mei.R;

/**
 * 文字动态发出后：52101 成功，提示并广播发表成功（动态列表刷新），关页；52102 失败，提示原因，可再发。
 */
public class TxtHandler extends Handler {
	private Activity activity;

	public TxtHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 52101) {
			Toast.makeText(activity, "发表成功", Toast.LENGTH_SHORT).show();
			activity.sendBroadcast(new Intent("com.xiehou.publish.talk.success.refresh"));
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (msg.what == 52102) {
			activity.findViewById(R.id.title_right_tv).setEnabled(true);
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
