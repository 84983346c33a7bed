/*
 * Relays channel car data as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.channelCarMsg. It checks the type, parses the body with the
 * inherited gson into a ChannelCarEntity, bundles it with type, channel id and sub type, sends it
 * to this package, and then calls broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.ChannelCarEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class ChannelCarBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = ChannelCarBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10030;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // Data of any other type is dropped quietly: neither the intent nor broadcast() is sent.
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            ChannelCarEntity channelCarEntity = gson.fromJson(bizData.getBody(), ChannelCarEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.channelCarMsg");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putInt("subType", bizData.getSubType());
            bundle.putSerializable("msg", channelCarEntity);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            broadcast();
        }
    }

}
