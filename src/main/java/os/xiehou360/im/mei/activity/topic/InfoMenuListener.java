/*
 * Topic info menu. For a member with role 1, the first row quits the topic. Any other row reports
 * the topic's master, when one is set.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.ReportOperation;

/**
 * 话题信息的操作菜单：成员（角色 1）的第一项是“退出话题”，退出该话题；“举报”以 ReportOperation 举报话题的主人。
 */
class InfoMenuListener implements AdapterView.OnItemClickListener {

	private final TopicInfoActivity host;

	InfoMenuListener(TopicInfoActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.menuDialog.dismiss();
		if (position == 0 && host.topic.getMemberRole() == 1) {
			host.quitTopic();
		} else if (host.topic.getMasterId() != null) {
			// Sends the user's uid and login key, the master's id, 0, and the topic name as
			// prefixed text.
			new ReportOperation(host, host, 1405).reportUser(host.getMyUid(), host.getLoginKey(),
					host.topic.getMasterId(), 0, "话题：" + host.topic.getName());
		}
	}
}
