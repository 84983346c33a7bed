/*
 * Handles type 10002 messages. It sends a publishDrop intent carrying only the type and the
 * channel id taken from the topic, then the same webviewStrikeMsg reset as the start processor,
 * then calls the inherited broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道广播：房主结束直播推流处理器
 */
public final class PublishStopBroadcastProcessor extends
		AbstractChannelMessageProcessor {

	private static final String TAG = PublishStopBroadcastProcessor.class.getName();

	@Override
	public int getProcessType() {
		return 10002;
	}

	@Override
	public void process(Context context, String topic, BizData bizData) {
		if (bizData.getType() == getProcessType()) {
			Log.d(TAG, String.format("process business data type:%d, body:%s",
					bizData.getType(), bizData.getBody().toString()));
			// No body field is read; the body is only logged.
			Intent intent = new Intent("com.xiehou360.im.mei.channel.publishDrop");
			Bundle bundle = new Bundle();
			bundle.putInt("type", getProcessType());
			bundle.putString("channelId", getChannelId(topic));
			intent.putExtras(bundle);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			sendStrikeData(context);
			broadcast();
		}
	}

	/**
	 * 发广播，通知依附的webview里面js清除打赏缓存
	 */
	private void sendStrikeData(Context context) {
		// This duplicates the start processor's helper: same action, type 0, limited to this
		// package.
		Intent i = new Intent("com.xiehou360.im.mei.channel.webviewStrikeMsg");
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		i.putExtras(bundle);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
}
