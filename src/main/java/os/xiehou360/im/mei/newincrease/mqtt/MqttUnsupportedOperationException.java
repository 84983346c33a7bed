/*
 * A checked exception for MQTT operations that are not supported; callers must catch it or declare
 * it.
 */
package os.xiehou360.im.mei.newincrease.mqtt;

public class MqttUnsupportedOperationException extends Exception {

    /**
     * The four constructors pass their arguments straight to Exception's matching constructors.
     */
    public MqttUnsupportedOperationException() {
    }

    public MqttUnsupportedOperationException(String detailMessage) {
        super(detailMessage);
    }

    public MqttUnsupportedOperationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MqttUnsupportedOperationException(Throwable throwable) {
        super(throwable);
    }
}
