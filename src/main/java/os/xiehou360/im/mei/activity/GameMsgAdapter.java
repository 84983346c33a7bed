/*
 * Adapter over the activity's games list, which it reads directly on every call, so any change to
 * that list must be followed by notifyDataSetChanged. Each row parses the message content as JSON
 * and fills the icon, title and body from it. The time is formatted by Commtool.getDaysBetween3.
 */
package os.xiehou360.im.mei.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import cn.elderen.client.PushMessage;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 消息中心列表：每条游戏消息（正文 JSON 的 gameIcon、msgTitle、msgContent）和时间，一行 listitem_game_msg_center。
 */
public class GameMsgAdapter extends BaseAdapter {
	private GameMsgCenterActivity activity;

	public GameMsgAdapter(GameMsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.games.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused through convertView.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_game_msg_center, null);
		}
		// The cast requires every entry to be a PushMessage, which is the type GameMsgLoadThread
		// produces.
		PushMessage message = (PushMessage) activity.games.get(position);
		// The body starts as an empty object, so content that is not valid JSON still renders.
		// Every optString then returns an empty string, and the icon download gets an empty URL
		// with img_default as its placeholder.
		JSONObject body = new JSONObject();
		try {
			body = new JSONObject(message.getContent());
		} catch (Exception e) {
		}
		activity.dataManager.download(body.optString("gameIcon", ""),
				(ImageView) convertView.findViewById(R.id.iv_game_icon), R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.tv_game_name)).setText(body.optString("msgTitle", ""));
		((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(body.optString("msgContent", ""));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(Commtool.getDaysBetween3(message.getTime()));
		return convertView;
	}
}
