/*
 * Contract for handlers: the manager calls process only when getProcessType equals the data's type
 * field.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors;

import android.content.Context;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;

/**
 * 消息处理接口。
 */

public interface MessageProcessor {

    void process(Context context, String topic, BizData data);

    int getProcessType();
}
