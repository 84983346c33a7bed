/*
 * Turns one app-wide business message into an in-app broadcast with action
 * com.xiehou360.im.mei.channel.appMsg. process accepts only data whose type equals getProcessType.
 * It picks the payload class from the sub type and bundles the payload with the type and sub type.
 * It then sends the intent to this app's package and calls the inherited broadcast(). No channel
 * id is attached.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelGiftEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractMessageProcessor;

/**
 * app广播弹幕消息处理类
 */
public class AppBroadcastMsgProcessor extends AbstractMessageProcessor {
    private static final String TAG = AppBroadcastMsgProcessor.class.getName();

    /**
     * Sub type codes compared with bizData.getSubType(); only the first two select the text
     * branch, so a sub type of 300 falls into the gift branch and its payload arrives under the
     * key gift.
     */
    public static final int ONE_MSG = 100;
    public static final int TWO_MSG = 200;
    public static final int THREE_MSG = 300;

    @Override
    public int getProcessType() {
        return 20102;
    }

    @Override
    public void process(Context context, String topic, BizData bizData) {
        // Data of any other type is ignored and nothing is broadcast.
        if(bizData.getType() == getProcessType()){
            Log.d(TAG, String.format("process business data type:%d, body:%s", bizData.getType(), bizData.getBody().toString()));

            int subType = bizData.getSubType();
            Intent intent = new Intent("com.xiehou360.im.mei.channel.appMsg");
            Bundle bundle = new Bundle();
            bundle.putInt("type", getProcessType());
            bundle.putInt("subType", subType);
            // 100/200 carry a text message, every other sub type carries a gift
            if(subType == ONE_MSG || subType == TWO_MSG){
                BroadcastMsgItemEntity msg = gson.fromJson(bizData.getBody(), BroadcastMsgItemEntity.class);
                bundle.putSerializable("msg",msg);
            }else{
                ChannelGiftEntity giftEntity = gson.fromJson(bizData.getBody(), ChannelGiftEntity.class);
                bundle.putSerializable("gift",giftEntity);
            }
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            broadcast();
        }
    }

}
