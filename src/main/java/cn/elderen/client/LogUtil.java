package cn.elderen.client;

/**
 * 日志工具类
 *
 */
public class LogUtil {

    private static final String LOGTAG = "Elderen";

    /**
     * Example: for HeartBeatThread this gives "Elderen_HeartBeatThread".
     */
    public static String makeLogTag(Class<?> cls) {
        return LOGTAG + "_" + cls.getSimpleName();
    }

}
