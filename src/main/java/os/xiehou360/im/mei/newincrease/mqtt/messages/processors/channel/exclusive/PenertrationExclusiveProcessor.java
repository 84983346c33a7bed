/*
 * Forwards messages as a penetrationExclusiveMsg intent whose msg extra is the whole BizData
 * turned back into a JSON string by Gson, then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：穿透消息
 */
public class PenertrationExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = PenertrationExclusiveProcessor.class.getName();

	/**
	 * Returns 50002 (CHANNEL_EXCLUSIVE_PENERTRATION), apart from AdminSetExclusiveProcessor's 20007.
	 */
	@Override
	public int getProcessType() {
		return 50002;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		// No type check guards this body, so each BizData handed to process is forwarded whatever
		// its type. The type extra is still always 50002.
		Log.d(TAG, String.format("process business data type:%d, body:%s",
				bizData.getType(), bizData.getBody().toString()));
		Intent intent = new Intent("com.xiehou360.im.mei.channel.penetrationExclusiveMsg");
		Bundle bundle = new Bundle();
		bundle.putInt("type", getProcessType());
		// The value is a String, so it travels as a Serializable string. No channelId is added,
		// since the topic is never used.
		bundle.putSerializable("msg", gson.toJson(bizData));
		intent.putExtras(bundle);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		broadcast();
	}
}
