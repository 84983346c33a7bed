/*
 * Handles channel business messages of type 20001. It reads three fields from the JSON body: "rtc"
 * and "live", each parsed by the inherited gson, and the plain string "publishUrl". It hands them
 * to receivers in this app through a broadcast with the publishPrepare action, then calls the base
 * class's broadcast().
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.activity.channel.model.RTCInfo;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

public class PublishStartExclusiveProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = PublishStartExclusiveProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20001;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // Every other message type is ignored, so nothing is logged, sent or passed to
        // broadcast().
        if (bizData.getType() == getProcessType()) {
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));
            try {
                String body = bizData.getBody().toString();
                JSONObject obj = new JSONObject(body);
                // The nested objects are taken out as JSON text and then parsed by Gson. If "rtc",
                // "publishUrl" or "live" is missing, getString throws JSONException and no intent
                // is sent.
                RTCInfo rtcInfo = gson.fromJson(obj.getString("rtc"), RTCInfo.class);
                String pushUrl = obj.getString("publishUrl");
                LiveEntity mLive = gson.fromJson(obj.getString("live"), LiveEntity.class);

                Intent intent = new Intent("com.xiehou360.im.mei.channel.publishPrepare");
                // Setting the package limits delivery of this intent to receivers in the running
                // app's own package.
                intent.setPackage(context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putInt("type", getProcessType());
                bundle.putString("channelId", getChannelId(topic));
                bundle.putSerializable("live", mLive);
                bundle.putSerializable("rtc", rtcInfo);
                bundle.putString("publishUrl", pushUrl);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                Log.i(TAG, "process: CHANNEL_EXCLUSIVE_PUBLISH_START");
            }
            // This runs after the try block, so it is reached even when parsing failed and no
            // intent went out.
            broadcast();
        }
    }
}
