/*
 * Opens the talk that a tapped topic message refers to, reading its id from the message's JSON
 * body.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

import cn.elderen.client.NotificationIQ;
import os.xiehou360.im.mei.activity.talk.TalkDetailInfoActivity;

/**
 * 点一条话题消息：打开它所说的动态（消息体的 dtId，没有时用 id）。
 */
class MessageItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicMessageFragment host;

	MessageItemClickListener(TopicMessageFragment host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id 为适配器中的位置；头尾行为负
		if (id < 0 || id >= host.messages.size()) {
			return;
		}
		NotificationIQ message = (NotificationIQ) host.messages.get((int) id);
		int talkId = 0;
		// A body that fails to parse is swallowed, leaving talkId 0, and the detail screen still
		// opens with 0.
		try {
			JSONObject body = new JSONObject(message.getBody());
			// Prefers dtId and falls back to id; for example, a body of {"id":42} opens talk 42.
			talkId = body.optInt("dtId", 0);
			if (talkId == 0) {
				talkId = body.optInt("id", 0);
			}
		} catch (Exception e) {
		}
		Intent it = new Intent(host.getActivity(), TalkDetailInfoActivity.class);
		it.putExtra("other_msg", "tss");
		it.putExtra("info", talkId);
		host.startActivity(it);
	}
}
