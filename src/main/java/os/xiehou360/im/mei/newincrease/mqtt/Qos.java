/*
 * The three MQTT quality-of-service levels, each holding its protocol number.
 */
package os.xiehou360.im.mei.newincrease.mqtt;

public enum Qos {
    AT_MOST_ONCE(0),
    AT_LEAST_ONCE(1),
    EXACTLY_ONCE(2);

    /**
     * Holds the protocol level, from 0 to 2.
     */
    public int value;


    Qos(int value){
        this.value = value;
    }
}
