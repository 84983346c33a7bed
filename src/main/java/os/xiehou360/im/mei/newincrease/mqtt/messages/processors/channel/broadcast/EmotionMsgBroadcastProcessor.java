/*
 * Relays channel emotion data as two in-app broadcasts. When the type matches, the body is parsed
 * into a ChannelHemotionBroadcastEntity and sent under action com.xiehou360.im.mei.channel.emotion
 * with type, channel id and sub type. Then sendStrikeData sends a second broadcast, and the
 * inherited broadcast() runs last.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.ChannelHemotionBroadcastEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道表情消息广播处理类
 */

public class EmotionMsgBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = EmotionMsgBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20104;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            ChannelHemotionBroadcastEntity msg = gson.fromJson(bizData.getBody(), ChannelHemotionBroadcastEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.emotion");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putInt("subType", bizData.getSubType());
            bundle.putSerializable("msg", msg);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // The strike broadcast goes out only after the emotion broadcast has been sent, and
            // only for data of the matching type.
            sendStrikeData(context);
            broadcast();
        }
    }

    /**
     * Sends a bare broadcast with action com.xiehou360.im.mei.channel.webviewStrikeMsg, restricted
     * to this package; its only extra is type set to 0, with no channel id or payload.
     */
    private void sendStrikeData(Context context) {
        Intent i = new Intent("com.xiehou360.im.mei.channel.webviewStrikeMsg");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        i.putExtras(bundle);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }
}
