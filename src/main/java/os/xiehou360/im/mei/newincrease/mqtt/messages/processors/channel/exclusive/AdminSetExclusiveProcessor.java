/*
 * Handles type 20007 messages by reading an integer op from the body. It sends op, with the type,
 * subtype and channel id, in a visitorSetAdmin intent and then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：设置管理员
 */
public class AdminSetExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = AdminSetExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20007;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// A TypeToken tells Gson to read the body as a flat map from string keys to integers,
			// so each value in it must map to an integer for this to succeed.
			Map<String, Integer> map = gson.fromJson(bizData.getBody(),
					new TypeToken<Map<String, Integer>>() {
					}.getType());
			Intent intent = new Intent("com.xiehou360.im.mei.channel.visitorSetAdmin");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			bundle.putInt("subType", bizData.getSubType());
			// op must be present: a missing key gives null, and unboxing that for putInt throws
			// NullPointerException before any intent is sent. For a body of {"op":1}, receivers
			// get op 1.
			bundle.putInt("op", map.get("op"));
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
