/*
 * On type 20106 messages, takes the msgs array from the body object and maps it with Gson into a
 * list of BroadcastMsgItemEntity. It sends that list with the type and channel id in a channel
 * entry intent, then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：打开频道，获取历史消息
 */
public class HistoryMsgExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = HistoryMsgExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20106;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			//获取到历史消息列表
			JsonElement msgs = bizData.getBody().getAsJsonObject().get("msgs");
			//解析历史消息列表
			List<BroadcastMsgItemEntity> msgList = gson.fromJson(msgs, new TypeToken<List<BroadcastMsgItemEntity>>() {
			}.getType());
			// An empty msgs array still sends this intent, with an empty list.
			Intent intent = new Intent("com.xiehou360.im.mei.channel.entry");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			// The list goes onto the intent directly, not into the bundle, and the cast relies on
			// the list Gson returns being Serializable. The putExtras call that follows adds the
			// bundle's keys to the extras already there, and msgs is not among them, so it is
			// kept.
			intent.putExtra("msgs", (Serializable) msgList);
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
