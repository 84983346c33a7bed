/*
 * Relays a host mute change as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.pubMute, then a strike broadcast. For a matching type the body text
 * is read as a JSON object. Its mute field is copied as an int next to type, channel id and sub
 * type, and the intent goes to this package; sendStrikeData and broadcast() follow.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 主播禁言广播处理
 */

public class PublishMuteBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = PublishMuteBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10004;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if(bizData.getType() == getProcessType()){
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            try {
                JSONObject obj = new JSONObject(bizData.getBody().toString());
                // optInt returns 0 when mute is missing or not a number, so a body without it
                // still sends mute 0.
                int mute = obj.optInt("mute");
                Intent intent = new Intent("com.xiehou360.im.mei.channel.pubMute");
                Bundle bundle = new Bundle();
                bundle.putInt("type", getProcessType());
                bundle.putString("channelId", getChannelId(topic));
                bundle.putInt("subType", bizData.getSubType());
                bundle.putInt("mute", mute);
                intent.putExtras(bundle);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (JSONException e){
                Log.i(TAG, "process: JSONException");
            }
            sendStrikeData(context);
            broadcast();
        }
    }
    private void sendStrikeData(Context context) {
        Intent i = new Intent("com.xiehou360.im.mei.channel.webviewStrikeMsg");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        i.putExtras(bundle);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }
}
