/*
 * Relays channel banner data as an in-app broadcast with action
 * com.xiehou360.im.mei.channel.channelBannerMsg. When the data's type matches getProcessType, the
 * inherited gson parses the body into a ChannelBannerListEntity. The entity is sent with the type,
 * the channel id derived from the topic and the sub type, then the inherited broadcast() runs.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.ChannelBannerListEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 广告消息广播处理者
 */
public class ChannelBannerBroadcastProcessor extends AbstractChannelMessageProcessor {
    private static final String TAG = ChannelBannerBroadcastProcessor.class.getName();

    @Override
    public int getProcessType() {
        return 10040;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        if(bizData.getType() == getProcessType()){
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            ChannelBannerListEntity channelBannerListEntity = gson.fromJson(bizData.getBody(), ChannelBannerListEntity.class);

            Intent intent = new Intent("com.xiehou360.im.mei.channel.channelBannerMsg");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putString("channelId", getChannelId(topic));
            bundle.putInt("subType", bizData.getSubType());
            bundle.putSerializable("msg", channelBannerListEntity);
            intent.putExtras(bundle);
            // setPackage limits delivery to receivers inside this app, so other installed apps do
            // not get the banner list.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            broadcast();
        }
    }

}
