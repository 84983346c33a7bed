/*
 * Handles type 20003 messages by sending a publishInvite intent with only the type and the channel
 * id from the topic, then calling the inherited broadcast(). The body is logged but not read.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：房主邀请其他嘉宾进行连线直播
 */
public class PublishInviteExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = PublishInviteExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20003;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// No subType is forwarded, unlike most of the exclusive processors here. Receivers
			// therefore get nothing about the invitation beyond the type and the channel.
			Intent intent = new Intent("com.xiehou360.im.mei.channel.publishInvite");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
