/*
 * Handles channel broadcast messages of type 10001 by pulling the live, user and label objects and
 * a playUrl string out of the body and sending them inside the app under the publishPrepare
 * action. After that intent, and whether or not parsing succeeded, it sends a webviewStrikeMsg
 * intent with type 0 and then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.newincrease.entity.ChannelLabelEntity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道广播：房主开始直播处理器
 */
public class PublishStartBroadcastProcessor extends AbstractChannelMessageProcessor {

	private static final String TAG = PublishStartBroadcastProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 10001;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		// Messages of any other type fall through untouched; only 10001 goes on.
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			try {
				// The body text is parsed again with org.json so each nested object can be taken
				// out as a string and handed to Gson on its own. A missing live, user, label or
				// playUrl key throws JSONException, and then no publishPrepare intent is sent.
				String body = bizData.getBody().toString();
				JSONObject obj = new JSONObject(body);
				LiveEntity mLive = gson.fromJson(obj.getString("live"), LiveEntity.class);
				CommonUserEntity mLiveUser = gson.fromJson(obj.getString("user"), CommonUserEntity.class);
				ChannelLabelEntity mliveLabel = gson.fromJson(obj.getString("label"), ChannelLabelEntity.class);
				String pushUrl = obj.getString("playUrl");
				Intent intent = new Intent("com.xiehou360.im.mei.channel.publishPrepare");
				Bundle bundle = new Bundle();
				bundle.putInt("type", getProcessType());
				bundle.putString("channelId", getChannelId(topic));
				// putSerializable compiles only because these entity types are Serializable.
				// Receivers read them back under these exact keys.
				bundle.putSerializable("live", mLive);
				bundle.putSerializable("user", mLiveUser);
				bundle.putSerializable("label",mliveLabel);
				bundle.putString("playUrl",pushUrl);
				intent.putExtras(bundle);
				// Limiting the intent to this app's own package keeps the broadcast from reaching
				// receivers in other apps.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				Log.i(TAG,"process: CHANNEL_BROADCAST_PUBLISH_START");
			}
			// This call sits after the try block, so the strike-cache reset goes out even when
			// parsing failed.
			sendStrikeData(context);
			broadcast();
		}
	}

	/**
	 * 发广播，通知依附的webview里面js清除打赏缓存
     */
	private void sendStrikeData(Context context) {
		// Uses the same action and type 0 payload as the helper in PublishStopBroadcastProcessor,
		// so starting and stopping a stream send the same reset.
		Intent i = new Intent("com.xiehou360.im.mei.channel.webviewStrikeMsg");
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		i.putExtras(bundle);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
}
