/*
 * Item listener for the talk's own operation menu, where the chosen label's text decides the
 * branch. Delete and hide both lead through a confirm dialog to deleteItem. Any other label files
 * a report instead.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 话题动态本身的操作菜单（标题栏右键）：“删除”（自己的）与“隐藏”（话题主人）先确认再删掉这条动态；“举报”交给服务器。
 */
class CommentOperationListener implements AdapterView.OnItemClickListener {

	private final TopicDetailInfoActivity host;
	private final TalkItem item;

	CommentOperationListener(TopicDetailInfoActivity host, TalkItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu closes first, so the confirm dialog or the report starts with it gone.
		host.operationDialog.dismiss();
		String choice = String.valueOf(parent.getItemAtPosition(position));
		if ("删除".equals(choice) || "隐藏".equals(choice)) {
			host.showDialog(choice, "确定" + choice + "这条动态吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.commDialog.dismiss();
					host.deleteItem(0, item.getUid());
				}
			});
		} else {
			// Reports this talk, sending the current user, the item's owner uid, the token and the
			// talk id.
			new PublishTalkRequest(host, host, 8).report(host.currentUid, item.getUid(), host.token,
					String.valueOf(item.getId()), "9");
		}
	}
}
