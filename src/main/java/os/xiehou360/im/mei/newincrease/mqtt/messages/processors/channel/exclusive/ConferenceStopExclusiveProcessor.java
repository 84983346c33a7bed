/*
 * Handles type 20022 messages by reading the playUrl string from the body. It sends that string
 * with the type and channel id in a guestPublishDrop intent, then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：房主结束连直播推流处理器
 */
public class ConferenceStopExclusiveProcessor extends
		AbstractChannelMessageProcessor {

	private static final String TAG = ConferenceStopExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20022;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			try {
				String body = bizData.getBody().toString();
				JSONObject obj = new JSONObject(body);
				// getString throws JSONException when playUrl is absent, and then no
				// guestPublishDrop intent is sent.
				String playUrl = obj.getString("playUrl");
				Intent intent = new Intent("com.xiehou360.im.mei.channel.guestPublishDrop");
				Bundle bundle = new Bundle();
				bundle.putInt("type", getProcessType());
				bundle.putString("channelId", getChannelId(topic));
				bundle.putString("playUrl", playUrl);
				intent.putExtras(bundle);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				Log.i(TAG,"process: CHANNEL_EXCLUSIVE_CONFERENCE_STOP");
			}
			// This call is outside the try, so it runs even when parsing fails.
			broadcast();
		}
	}
}
