/*
 * Server broadcast topic for the "app" module. The empty subtopic becomes "", so the literal is
 * "lianai/server/broadcast/app".
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.app;

import os.xiehou360.im.mei.newincrease.mqtt.topics.base.AbstractServerBroadcastTopic;

public class AppServerBroadcastTopic extends AbstractServerBroadcastTopic {

    @Override
    protected String getSubTopic() {
        return "";
    }

    @Override
    protected String getModule() {
        return "app";
    }

}
