/*
 * Forwards type 10010 messages as a templateSet intent. Gson maps the whole body into a
 * TemplateEntity, which is sent with the type and channel id, and then the inherited broadcast()
 * is called. No subtype is forwarded, unlike in SystemChannelMsgBroadcastProcessor.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import os.xiehou360.im.mei.newincrease.entity.TemplateEntity;
import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.AbstractChannelMessageProcessor;

/**
 * 频道广播：模板更新
 */
public class TemplateChangeBroadcastProcessor extends
	        AbstractChannelMessageProcessor {
	    
	    private static final String TAG = TemplateChangeBroadcastProcessor.class.getName();

	
	    @Override
	    public int getProcessType() {
		        return 10010;
		    }
	
	    @Override
	    public void process(Context context, String topic, BizData bizData) {
		        if (bizData.getType() == getProcessType()) {
			            Log.d(TAG, String.format("process business data type:%d, body:%s",
					            bizData.getType(), bizData.getBody().toString()));
			            //解析房间的配置信息
			            TemplateEntity msg = gson.fromJson(bizData.getBody(), TemplateEntity.class);
			            // Nothing here catches a mapping failure, so a body Gson cannot map throws
			            // before this intent is built.
			            Intent intent = new Intent("com.xiehou360.im.mei.channel.templateSet");
			            Bundle bundle = new Bundle();
			            bundle.putInt("type", getProcessType());
			            bundle.putString("channelId", getChannelId(topic));
			            // TemplateEntity must be Serializable for this call to compile. Receivers
			            // fetch it under the key msg.
			            bundle.putSerializable("msg", msg);
			            intent.putExtras(bundle);
			            intent.setPackage(context.getPackageName());
			            context.sendBroadcast(intent);
			            broadcast();
			        }
		    }
}
