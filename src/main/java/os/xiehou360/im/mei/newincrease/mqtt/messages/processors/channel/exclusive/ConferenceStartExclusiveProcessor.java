/*
 * Handles type 20021 messages whose body holds two nested objects, guestLive and rtc. Each is
 * taken out as a string with org.json and mapped by Gson into GuestLiveInfo and RTCInfo. Both are
 * then sent with the type and channel id in a guestPublishPrepare intent. The inherited
 * broadcast() runs afterwards whether or not parsing succeeded.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.activity.channel.model.RTCInfo;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道专属：房主开始连线直播
 */
public class ConferenceStartExclusiveProcessor extends	AbstractChannelMessageProcessor {

	private static final String TAG = ConferenceStartExclusiveProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 20021;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			try {
				// If either key is missing, JSONException skips the intent and only an info log
				// line is written.
				String body = bizData.getBody().toString();
				JSONObject obj = new JSONObject(body);
				GuestLiveInfo guestLiveInfo = gson.fromJson(obj.getString("guestLive"), GuestLiveInfo.class);
				RTCInfo rtcInfo = gson.fromJson(obj.getString("rtc"), RTCInfo.class);
				Intent intent = new Intent("com.xiehou360.im.mei.channel.guestPublishPrepare");
				Bundle bundle = new Bundle();
				bundle.putInt("type", getProcessType());
				bundle.putString("channelId", getChannelId(topic));
				bundle.putSerializable("guestLive", guestLiveInfo);
				// Both model types must be Serializable for these calls to compile. Receivers read
				// them back under the keys guestLive and rtc.
				bundle.putSerializable("rtc", rtcInfo);
				intent.putExtras(bundle);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				Log.i(TAG,"process: CHANNEL_EXCLUSIVE_CONFERENCE_START");
			}
			broadcast();
		}
	}
}
