/*
 * Builds client-side topics that are addressed to one user, in the form
 * "lianai/client/exclusive/<userId>/<module>". The subtopic is appended by
 * AbstractTopic.getLiteral.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.base;

public abstract class AbstractClientExclusiveTopic extends AbstractTopic {

    private final long userId;

    public AbstractClientExclusiveTopic(long userId) {
        this.userId = userId;
    }

    @Override
    protected String getBasicTopic() {
        return CLIENT + "/exclusive/" + userId + "/" + getModule();
    }

    public long getUserId() {
        return userId;
    }
}
