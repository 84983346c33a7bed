package os.xiehou360.im.mei.newincrease.mqtt.topics.base;

/**
 * Builds "lianai/server/broadcast/<module>". The result carries no user id.
 */
public abstract class AbstractServerBroadcastTopic extends AbstractTopic {
    @Override
    protected String getBasicTopic() {
        return SERVER + "/broadcast" + "/" + getModule();
    }
}
