/*
 * Assembles a topic literal as the basic topic followed by a normalized subtopic. Subclasses
 * supply the basic topic, the module and the subtopic.
 */
package os.xiehou360.im.mei.newincrease.mqtt.topics.base;

/**
 * Topic的抽象类
 */
abstract class AbstractTopic extends Topic {

    @Override
    public String getLiteral() {
        // The subtopic is recomputed and normalized on every call, so subclasses may return it
        // with or without slashes.
        String subTopic = validateSubTopic(getSubTopic());
        return getBasicTopic() + subTopic;
    }

    /**
     * 获取基础topic。
     *
     * @return 基础topic。
     */
    protected abstract String getBasicTopic();

    /**
     * For example, "status/" becomes "/status" and "/msg" stays "/msg". Null, empty or blank input
     * gives "", and a lone "/" also ends up as "".
     */
    protected String validateSubTopic(String subTopic) {
        if (null == subTopic || 0 == subTopic.trim().length()) {
            return "";
        }
        // The text is trimmed only for the emptiness check, so non-blank input keeps its spaces.
        if (false == subTopic.startsWith("/")) {
            subTopic = "/" + subTopic;
        }
        // Only one trailing slash is removed: "a//" becomes "/a/".
        if (subTopic.endsWith("/")) {
            subTopic = subTopic.substring(0, subTopic.length() - 1);
        }
        return subTopic;
    }

    /**
     * 获取模块名。
     *
     * @return 返回模块名。
     */
    protected abstract String getModule();

    /**
     * 获取二级子主题。
     *
     * @return 二级子主题。
     */
    protected abstract String getSubTopic();
}
