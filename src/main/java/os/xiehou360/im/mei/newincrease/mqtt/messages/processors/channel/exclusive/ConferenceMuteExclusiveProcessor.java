/*
 * Maps type 20023 message bodies into a GuestLiveInfo. It sends that object with the type, subtype
 * and channel id in a guestPublishMute intent, then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：房主和嘉宾推流中的设置禁言与取消禁言
 */
public class ConferenceMuteExclusiveProcessor extends	AbstractChannelMessageProcessor {

	private static final String TAG = ConferenceMuteExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20023;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// The whole body is mapped here; ConferenceStartExclusiveProcessor instead maps the
			// same type from its nested guestLive field.
			GuestLiveInfo msg = gson.fromJson(bizData.getBody(), GuestLiveInfo.class);
			Intent intent = new Intent("com.xiehou360.im.mei.channel.guestPublishMute");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			bundle.putInt("subType", bizData.getSubType());
			// Both setting and lifting a mute arrive under this one action and type. Beyond those,
			// receivers get only subType and msg.
			bundle.putSerializable("msg", msg);
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			broadcast();
		}
	}
}
