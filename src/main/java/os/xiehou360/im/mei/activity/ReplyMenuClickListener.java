/*
 * Handles the reply menu for one broadcast in NearSquaresActivity. After closing the list dialog,
 * row 0 adds an @ mention of the broadcast's author to the message box. Any other row copies the
 * broadcast text to the system clipboard as plain text.
 */
package os.xiehou360.im.mei.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.BroadcastEntity;

/**
 * 回复菜单：@TA（在输入框@发广播的人）、复制广播内容
 */
class ReplyMenuClickListener implements AdapterView.OnItemClickListener {
	private NearSquaresActivity activity;
	private BroadcastEntity message;

	ReplyMenuClickListener(NearSquaresActivity activity, BroadcastEntity message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.listDialog.dismiss();
		if (position == 0) {
			// append keeps any text already typed.
			activity.messageEditText.append("@" + message.getUsername());
		} else {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("broadcast", message.getContent()));
		}
	}
}
