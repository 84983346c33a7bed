/*
 * Relays a guest seat change as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.guestPublishPrepare, followed by a strike broadcast. A matching
 * type has its body turned into text and parsed into a GuestLiveSeatEntity. The entity is sent
 * under the key body with the type and channel id, then sendStrikeData and broadcast() run in that
 * order.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class GuestLiveChangeBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = GuestLiveChangeBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10020;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            // Unlike most processors here, the body is converted to a String before gson parses
            // it, and no subType is put in the Bundle.
            String body = bizData.getBody().toString();
            GuestLiveSeatEntity guestLiveSeatEntity = gson.fromJson(body, GuestLiveSeatEntity.class);
            Intent intent = new Intent("com.xiehou360.im.mei.channel.guestPublishPrepare");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putSerializable("body", guestLiveSeatEntity);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            sendStrikeData(context);
            broadcast();
        }
    }

    /**
     * Sends a webviewStrikeMsg broadcast to this package with type 0 as its only extra.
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
