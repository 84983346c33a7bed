/*
 * Relays a guest publish ban as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.guestPublishForbid, then a strike broadcast. It uses the same
 * payload class and key as the guest seat change processor: the body text is parsed into a
 * GuestLiveSeatEntity stored under body. Receivers tell the two apart by the action and the type
 * extra.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class GuestPubForbidBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = GuestPubForbidBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10005;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            String body = bizData.getBody().toString();
            GuestLiveSeatEntity guestLiveSeatEntity = gson.fromJson(body, GuestLiveSeatEntity.class);
            Intent intent = new Intent("com.xiehou360.im.mei.channel.guestPublishForbid");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putSerializable("body", guestLiveSeatEntity);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // The strike broadcast follows the forbid broadcast, and broadcast() comes last.
            sendStrikeData(context);
            broadcast();
        }
    }

    /**
     * Sends a webviewStrikeMsg broadcast limited to this package, carrying only type 0.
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
