/*
 * For each type 20004 message, sends a visitorForbid intent with the type, the subtype and the
 * channel id, then calls the inherited broadcast(). No body field is read.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：禁用观众发言
 */
public class ForbidStartExclusiveProcessor extends	AbstractChannelMessageProcessor {

	private static final String TAG = ForbidStartExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20004;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// This action is shared with ForbidOpenExclusiveProcessor, which uses type 20005. The
			// type extra is the fixed difference between the two intents.
			Intent intent = new Intent("com.xiehou360.im.mei.channel.visitorForbid");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			bundle.putInt("subType", bizData.getSubType());
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
