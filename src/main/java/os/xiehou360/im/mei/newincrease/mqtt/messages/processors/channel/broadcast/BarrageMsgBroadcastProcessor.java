/*
 * Forwards barrage business data as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.barrageMsg. When the type matches, the body is parsed by the
 * inherited gson into a BroadcastMsgItemEntity and sent with the channel id taken from the MQTT
 * topic, then the inherited broadcast() runs.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 弹幕消息处理类
 */
public class BarrageMsgBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = BarrageMsgBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 20101;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if(bizData.getType() == getProcessType()){
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            BroadcastMsgItemEntity msg = gson.fromJson(bizData.getBody(), BroadcastMsgItemEntity.class);
            Intent intent = new Intent("com.xiehou360.im.mei.channel.barrageMsg");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            // The entity is set on the intent directly while type and channelId go in a Bundle;
            // putExtras merges them, so receivers read all three keys from one set of extras, and
            // no subType is sent.
            intent.putExtra("msg", msg);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            broadcast();
        }
    }

}
