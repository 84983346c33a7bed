/*
 * Handles channel messages of type 20002 by sending a publishDrop broadcast that carries only the
 * type and the channel id taken from the topic. The base class's broadcast() is called afterwards.
 * The body is logged but otherwise ignored.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class PublishStopExclusiveProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = PublishStopExclusiveProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20002;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // Messages of any other type fall through with no effect.
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            // No package is set on this intent, unlike the publishPrepare intent in the start
            // processor.
            Intent intent = new Intent("com.xiehou360.im.mei.channel.publishDrop");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            broadcast();

        }
    }
}
