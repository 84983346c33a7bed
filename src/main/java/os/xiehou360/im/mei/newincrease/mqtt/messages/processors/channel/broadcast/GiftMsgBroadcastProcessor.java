/*
 * Relays channel gift data as an in-app broadcast with action com.xiehou360.im.mei.channel.gift.
 * When the type matches, the inherited gson parses the body into a ChannelGiftEntity. The entity
 * is bundled under msg with the type, the channel id from the topic and the sub type, sent to this
 * package, and followed by broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.ChannelGiftEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 礼物消息广播处理者
 */

public class GiftMsgBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = GiftMsgBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20105;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            // The app-wide processor's gift branch uses the same ChannelGiftEntity class, but here
            // it travels under the key msg rather than gift, and the action differs.
            ChannelGiftEntity msg = gson.fromJson(bizData.getBody(), ChannelGiftEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.gift");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putInt("subType", bizData.getSubType());
            bundle.putSerializable("msg", msg);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            broadcast();
        }
    }


}
