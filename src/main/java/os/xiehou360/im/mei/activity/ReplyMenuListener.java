/*
 * Handles the talk's own menu in TalkDetailActivity. Whatever row is tapped, the action depends
 * only on ownership: if the talk's uid equals the host's uid the talk is deleted, otherwise
 * loadData(0, null) runs.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 说说本身的菜单（标题栏右键）：自己的说说“删除”，别人的“举报”。
 */
class ReplyMenuListener implements AdapterView.OnItemClickListener {

	private final TalkDetailActivity host;
	private final TalkItem item;

	ReplyMenuListener(TalkDetailActivity host, TalkItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.listDialog.dismiss();
		if (item.getUid().equals(host.uid)) {
			host.deleteTalk(0);
		} else {
			host.loadData(0, null);
		}
	}
}
