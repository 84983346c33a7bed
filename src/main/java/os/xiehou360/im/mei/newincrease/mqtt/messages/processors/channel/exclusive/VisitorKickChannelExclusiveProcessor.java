/*
 * Handles channel messages of type 20006. It sends a visitorKick broadcast whose extras are the
 * type, the channel id taken from the topic and the message's subType, then calls the base class's
 * broadcast(). The body is only logged.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class VisitorKickChannelExclusiveProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = VisitorKickChannelExclusiveProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20006;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));
            Intent intent = new Intent("com.xiehou360.im.mei.channel.visitorKick");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            // subType is forwarded unchanged, so receivers tell the kick variants apart by this
            // value.
            bundle.putInt("subType", bizData.getSubType());
            intent.putExtras(bundle);
            context.sendBroadcast(intent);

            broadcast();
        }
    }
}
