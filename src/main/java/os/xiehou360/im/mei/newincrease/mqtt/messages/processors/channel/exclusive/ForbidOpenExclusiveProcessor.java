/*
 * For each type 20005 message, sends a visitorForbid intent carrying the type, the subtype and the
 * channel id, then calls the inherited broadcast(). The body is only logged.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：禁用本人发言
 */
public class ForbidOpenExclusiveProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = ForbidOpenExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20005;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// ForbidStartExclusiveProcessor uses this same action with type 20004, so receivers
			// must check type to tell the two apart.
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
