/*
 * Handles channel messages of type 20026. The body is parsed with the inherited gson into a
 * SubscribeChannelEntity, sent under the "msg" extra with a channelSubscribe broadcast, and the
 * base class's broadcast() is then called. Receivers also get the type and the channel id taken
 * from the topic.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.SubscribeChannelEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class SubscribeChannelExclusiveProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = SubscribeChannelExclusiveProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20026;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // The type check keeps this processor silent for every message type except 20026.
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));
            // The body is passed to Gson as is. If parsing fails, the exception is not caught here
            // and no intent is sent.
            SubscribeChannelEntity subscribeChannelEntity = gson.fromJson(bizData.getBody(), SubscribeChannelEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.channelSubscribe");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putSerializable("msg", subscribeChannelEntity);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            broadcast();

        }
    }
}
