/*
 * Comment operation menu. A delete choice asks for confirmation, then deletes the comment by its
 * reply id under this topic's id. Any other choice reports the comment.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 一条评论的操作菜单（“举报”“删除”）：删除先确认，再删掉这条评论；举报交给服务器。
 */
class OperationDialogListener implements AdapterView.OnItemClickListener {

	private final TopicDetailInfoActivity host;
	private final TalkItem item;

	OperationDialogListener(TopicDetailInfoActivity host, TalkItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu closes before the confirm dialog or the report starts.
		host.operationDialog.dismiss();
		if ("删除".equals(String.valueOf(parent.getItemAtPosition(position)))) {
			host.showConfirmDialog("删除评论", "确定删除这条评论吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.commDialog.dismiss();
					host.deleteItem(item.getReplyId(), String.valueOf(host.topic.getId()));
				}
			});
		} else {
			// The report sends an empty owner field together with the comment's reply id.
			new PublishTalkRequest(host, host, 8).report(host.currentUid, "", host.token,
					String.valueOf(item.getReplyId()), "10");
		}
	}
}
