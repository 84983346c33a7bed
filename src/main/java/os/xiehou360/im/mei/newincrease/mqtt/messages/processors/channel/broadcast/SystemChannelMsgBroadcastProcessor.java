/*
 * Turns type 20103 messages into a systemChannelMsg intent. Gson maps the body straight into a
 * BroadcastMsgItemEntity, which is sent with the type, the subtype and the channel id from the
 * topic, and then the inherited broadcast() is called.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道广播：系统消息
 */
public class SystemChannelMsgBroadcastProcessor extends
		AbstractChannelMessageProcessor {

	private static final String TAG = SystemChannelMsgBroadcastProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20103;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			//解析系统消息
			BroadcastMsgItemEntity msg = gson.fromJson(bizData.getBody(), BroadcastMsgItemEntity.class);
			// Nothing here catches a Gson mapping failure, so a body that cannot be mapped leaves
			// process before any intent is built or broadcast() is called.
			Intent intent = new Intent("com.xiehou360.im.mei.channel.systemChannelMsg");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			// subType is copied unchanged, so receivers get the sender's subtype along with type
			// 20103.
			bundle.putInt("subType", bizData.getSubType());
			bundle.putSerializable("msg", msg);
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
