/*
 * Relays a host's publish preparation as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.publishPrepare, then a strike broadcast. The body is read as a JSON
 * object, and the inherited gson parses its live, user and label members into separate entities.
 * expireTime is read as a long. All four go in the Bundle with the type and channel id.
 * sendStrikeData and broadcast() run whether or not parsing succeeded.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.newincrease.entity.ChannelLabelEntity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class PublishPrepareBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = PublishPrepareBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10003;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if(bizData.getType() == getProcessType()){
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            try {
                String body = bizData.getBody().toString();
                JSONObject obj = new JSONObject(body);
                // getString throws JSONException when a key is absent, so live, user, label and
                // expireTime must all be present, and one missing key skips the whole
                // publishPrepare broadcast; getString hands gson the member's JSON text, which
                // gson then parses into the entity.
                LiveEntity mLive = gson.fromJson(obj.getString("live"),LiveEntity.class);
                CommonUserEntity mLiveUser = gson.fromJson(obj.getString("user"),CommonUserEntity.class);
                ChannelLabelEntity mliveLabel = gson.fromJson(obj.getString("label"),ChannelLabelEntity.class);
                // getLong also accepts a numeric string, so an expireTime given as "120" yields
                // 120.
                long expireTime = obj.getLong("expireTime");
                Intent intent = new Intent("com.xiehou360.im.mei.channel.publishPrepare");
                Bundle bundle = new Bundle();
                bundle.putInt("type", getProcessType());
                bundle.putString("channelId", getChannelId(topic));
                bundle.putSerializable("live", mLive);
                bundle.putSerializable("user", mLiveUser);
                bundle.putSerializable("label", mliveLabel);
                bundle.putLong("expireTime", expireTime);
                intent.putExtras(bundle);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (JSONException e){
                Log.e(TAG, "process: CHANNEL_BROADCAST_PUBLISH_PREPARE");
            }
            Log.i(TAG, "sendStrikeData");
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
