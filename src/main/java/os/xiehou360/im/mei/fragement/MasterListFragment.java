/*
 * Inflates the master rank list layout and turns request callbacks into Messages for its handler.
 * Successes get what 52101 and failures 52102, and both carry msgId in arg1 and what in arg2. Both
 * paths do nothing while handler is null.
 */
package os.xiehou360.im.mei.fragement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.nortenex.andengine.entity.RequestCallback;

import os.xiehou360.im.mei.R;

public class MasterListFragment extends BaseFragment implements RequestCallback {
	private Handler handler;

	@Override
	public void onSuccess(Object result, Object object, Object t, int mark, int msgId, int what) {
		notifySuccess(result, object, t, mark, msgId, what);
	}

	@Override
	public void onFailure(String error, int msgId, int what) {
		if (handler != null) {
			Message msg = new Message();
			Bundle bData = new Bundle();
			// The failure message carries the error twice: as obj, and in a Bundle under
			// "error_msg" alongside msgId as "error_code". A receiver can read either one.
			bData.putString("error_msg", error);
			bData.putInt("error_code", msgId);
			msg.what = 52102;
			msg.obj = error;
			msg.arg1 = msgId;
			msg.arg2 = what;
			msg.setData(bData);
			handler.sendMessage(msg);
		}
	}

	public void notifySuccess(Object result, Object object, Object t, int mark, int msgId, int what) {
		if (handler == null) {
			return;
		}
		Message msg = new Message();
		msg.obj = result;
		// mark, object and t are dropped, so only result, msgId and what reach the handler.
		msg.what = 52101;
		msg.arg1 = msgId;
		msg.arg2 = what;
		handler.sendMessage(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied.
		rootView = inflater.inflate(R.layout.activity_rank_list_master, null);
		return rootView;
	}

}
