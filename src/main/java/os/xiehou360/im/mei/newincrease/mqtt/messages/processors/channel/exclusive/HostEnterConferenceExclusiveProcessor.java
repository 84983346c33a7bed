/*
 * Matches type 20024 messages but only logs the body and calls the inherited broadcast(). It sends
 * no intent of its own and reads no body field.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：房主通知嘉宾进入副房间
 */
public class HostEnterConferenceExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = HostEnterConferenceExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20024;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			broadcast();
		}
	}
}
