/*
 * Forwards business data as a JSON string under action
 * com.xiehou360.im.mei.channel.penetrationMsg, together with the type code and the channel id from
 * the topic.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class PenetrationBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = PenetrationBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 50001;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // No check against getProcessType is made, so every BizData passed in is logged and
        // forwarded, and the type extra holds this processor's code rather than the data's own
        // type.
        Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

        Intent intent = new Intent("com.xiehou360.im.mei.channel.penetrationMsg");
        Bundle bundle = new Bundle();
        bundle.putInt("type", getProcessType());
        bundle.putString("channelId", getChannelId(topic));
        // the whole business data is passed on as JSON
        intent.putExtra("msg", gson.toJson(bizData));
        intent.putExtras(bundle);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        broadcast();
    }
}
