package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.ChannelGiftEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class TopGiftExclusiveProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = TopGiftExclusiveProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20030;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // Any other message type is ignored entirely.
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));
            // The entity must be Serializable for the putSerializable call below to compile.
            ChannelGiftEntity giftEntity = gson.fromJson(bizData.getBody(), ChannelGiftEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.topGiftMsg");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putSerializable("gift", giftEntity);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            broadcast();
        }
    }
}
