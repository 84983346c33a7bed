/*
 * Root of the topic hierarchy. It defines the "lianai/server" and "lianai/client" namespaces that
 * subclasses in this package prefix to their topics.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.base;

/**
 * 聊爱MQTT的Topic抽象类。
 */
public abstract class Topic {
    /**
     * 主命名空间。
     */
    private final String ROOT = "lianai";
    /**
     * 服务端命名空间。
     */
    final String SERVER = ROOT + "/" + "server";

    /**
     * 客户端命名空间。
     */
    final String CLIENT = ROOT + "/" + "client";

    /**
     * Returns the full topic string used with MQTT.
     */
    public abstract String getLiteral();
}
