package cn.elderen.client.live;

public class LogUtilLive {
    /**
     * Make Log tag.
     * 
     * @param clazz
     *            class
     * @return the Log tag string
     */
    public static String makeLogTag(Class< ? > clazz) {
        // No separator: ReconnectionThreadLive gives "Elderen_liveReconnectionThreadLive".
        return "Elderen_live" + clazz.getSimpleName();
    }

}
