/*
 * Builds server topics addressed to one user, in the form
 * "lianai/server/exclusive/<userId>/<module>". Subclasses add further segments and a subtopic; the
 * user id is fixed at construction.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.base;

/**
 * 专属服务端消息的Topic抽象类
 */
public abstract class AbstractServerExclusiveTopic extends AbstractTopic {

    protected final long userId;

    public AbstractServerExclusiveTopic(long userId) {
        this.userId = userId;
    }

    @Override
    protected String getBasicTopic() {
        return SERVER + "/exclusive/" + userId + "/" + getModule();
    }

    public long getUserId() {
        return userId;
    }
}
